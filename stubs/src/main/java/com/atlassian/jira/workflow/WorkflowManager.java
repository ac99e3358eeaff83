/* Stand-in of Jira for MiniWiki: keeps the workflows and finds the one an issue type of a project uses. */
package com.atlassian.jira.workflow;

import com.atlassian.jira.user.ApplicationUser;

public interface WorkflowManager
{
    /** The workflow with that name, null if none. */
    JiraWorkflow getWorkflow(String name);

    /** The workflow the project's workflow scheme maps the issue type to (Jira's "jira" workflow if none). */
    JiraWorkflow getWorkflow(Long projectId, String issueTypeId);

    JiraWorkflow getDefaultWorkflow();

    boolean workflowExists(String name);

    void createWorkflow(ApplicationUser creator, JiraWorkflow workflow);
}
