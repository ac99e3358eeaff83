/* Stand-in of Jira for MiniWiki: keeps the workflow schemes and which project uses which. */
package com.atlassian.jira.workflow;

import com.atlassian.jira.project.Project;

public interface WorkflowSchemeManager
{
    /** The scheme with that name, null if none. */
    AssignableWorkflowScheme getWorkflowSchemeObj(String name);

    /** The project's scheme, null if it uses Jira's default workflow scheme. */
    AssignableWorkflowScheme getWorkflowSchemeObj(Project project);

    AssignableWorkflowScheme.Builder assignableBuilder();

    /** Stores a new scheme (names are unique) and returns it with its id. */
    AssignableWorkflowScheme createScheme(AssignableWorkflowScheme scheme);
}
