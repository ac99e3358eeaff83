/* Stand-in of Jira for MiniWiki: the in-memory WorkflowManager, with Jira's workflow "jira" holding a step per status. */
package com.atlassian.jira.workflow;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultWorkflowManager implements WorkflowManager
{
    private final Map<String, JiraWorkflow> workflows = new LinkedHashMap<String, JiraWorkflow>();

    public DefaultWorkflowManager()
    {
    }

    public synchronized JiraWorkflow getDefaultWorkflow()
    {
        JiraWorkflow workflow = workflows.get(JiraWorkflow.DEFAULT_WORKFLOW_NAME);
        if (workflow == null)
        {
            // The default workflow is built here as one step per existing status, with no actions,
            // whereas Jira loads its fixed system workflow with its own steps and transitions.
            WorkflowDescriptor descriptor = new WorkflowDescriptor();
            int stepId = 1;
            for (Status status : ComponentAccessor.getComponent(StatusManager.class).getStatuses())
            {
                StepDescriptor step = new StepDescriptor();
                step.setId(stepId++);
                step.setName(status.getName());
                Map<String, String> meta = new HashMap<String, String>();
                meta.put(JiraWorkflow.STEP_STATUS_KEY, status.getId());
                step.setMetaAttributes(meta);
                descriptor.addStep(step);
            }
            ConfigurableJiraWorkflow jira = new ConfigurableJiraWorkflow(JiraWorkflow.DEFAULT_WORKFLOW_NAME, descriptor, this);
            jira.setDescription("The default Jira workflow.");
            workflow = jira;
            workflows.put(workflow.getName(), workflow);
        }
        return workflow;
    }

    public JiraWorkflow getWorkflow(String name)
    {
        if (JiraWorkflow.DEFAULT_WORKFLOW_NAME.equals(name))
        {
            return getDefaultWorkflow();
        }
        synchronized (this)
        {
            return workflows.get(name);
        }
    }

    public JiraWorkflow getWorkflow(Long projectId, String issueTypeId)
    {
        Project project = ComponentAccessor.getProjectManager().getProjectObj(projectId);
        AssignableWorkflowScheme scheme = project == null ? null
                : ComponentAccessor.getComponent(WorkflowSchemeManager.class).getWorkflowSchemeObj(project);
        JiraWorkflow workflow = scheme == null ? null : getWorkflow(scheme.getActualWorkflow(issueTypeId));
        return workflow != null ? workflow : getDefaultWorkflow();
    }

    public boolean workflowExists(String name)
    {
        return getWorkflow(name) != null;
    }

    /**
     * The creator is ignored and the workflow is held only in this map, unlike Jira, which stores
     * it in its database.
     */
    public void createWorkflow(ApplicationUser creator, JiraWorkflow workflow)
    {
        if (workflowExists(workflow.getName()))
        {
            throw new IllegalArgumentException("A workflow with the name '" + workflow.getName() + "' already exists.");
        }
        synchronized (this)
        {
            workflows.put(workflow.getName(), workflow);
        }
    }
}
