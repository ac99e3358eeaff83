/* Stand-in of Jira for MiniWiki: a workflow: an OSWorkflow descriptor whose steps are linked to statuses. */
package com.atlassian.jira.workflow;

import com.atlassian.jira.issue.status.Status;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.List;

public interface JiraWorkflow
{
    /** Name of Jira's built-in workflow. */
    String DEFAULT_WORKFLOW_NAME = "jira";

    /** Meta attribute of a step naming the id of its status. */
    String STEP_STATUS_KEY = "jira.status.id";

    String getName();

    String getDescription();

    WorkflowDescriptor getDescriptor();

    /** The statuses of the steps, in step order, each once. */
    List<Status> getLinkedStatusObjects();

    boolean isDefault();
}
