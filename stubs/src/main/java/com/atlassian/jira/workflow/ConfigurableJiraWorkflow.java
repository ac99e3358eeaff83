/* Stand-in of Jira for MiniWiki: a workflow made from an OSWorkflow descriptor. */
package com.atlassian.jira.workflow;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.status.Status;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigurableJiraWorkflow implements JiraWorkflow
{
    private final String name;
    private String description;
    private final WorkflowDescriptor descriptor;

    /**
     * The workflow manager argument is ignored here, whereas Jira's workflow keeps it.
     */
    public ConfigurableJiraWorkflow(String name, WorkflowDescriptor workflowDescriptor, WorkflowManager workflowManager)
    {
        this.name = name;
        this.descriptor = workflowDescriptor;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public WorkflowDescriptor getDescriptor()
    {
        return descriptor;
    }

    public boolean isDefault()
    {
        return DEFAULT_WORKFLOW_NAME.equals(name);
    }

    public List<Status> getLinkedStatusObjects()
    {
        List<Status> statuses = new ArrayList<Status>();
        if (descriptor == null)
        {
            return statuses;
        }
        for (Object o : descriptor.getSteps())
        {
            Status status = statusOf((StepDescriptor) o);
            if (status != null && !containsStatus(statuses, status))
            {
                statuses.add(status);
            }
        }
        return statuses;
    }

    private static boolean containsStatus(List<Status> statuses, Status status)
    {
        for (Status s : statuses)
        {
            if (s.getId().equals(status.getId()))
            {
                return true;
            }
        }
        return false;
    }

    /** The status named by the step's "jira.status.id" meta attribute, else the status with the step's name. */
    private static Status statusOf(StepDescriptor step)
    {
        Map<?, ?> meta = step.getMetaAttributes();
        Object statusId = meta == null ? null : meta.get(STEP_STATUS_KEY);
        if (statusId != null)
        {
            return ComponentAccessor.getConstantsManager().getStatus(statusId.toString().trim());
        }
        // A step without the status id meta attribute falls back to a case-insensitive name match
        // here, while Jira links a step to a status only through that attribute.
        for (Status status : ComponentAccessor.getComponent(StatusManager.class).getStatuses())
        {
            if (status.getName().equalsIgnoreCase(step.getName()))
            {
                return status;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
