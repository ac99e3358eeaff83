/* Stand-in of Jira for MiniWiki: keeps the workflow schemes and which project uses which. */
package com.atlassian.jira.workflow;

import com.atlassian.jira.project.Project;

import java.util.List;

public interface WorkflowSchemeManager
{
    /** The scheme with that name, null if none. */
    AssignableWorkflowScheme getWorkflowSchemeObj(String name);

    /** The project's scheme, null if it uses Jira's default workflow scheme. */
    AssignableWorkflowScheme getWorkflowSchemeObj(Project project);

    List<AssignableWorkflowScheme> getAssignableSchemes();

    AssignableWorkflowScheme.Builder assignableBuilder();

    /** Stores a new scheme (names are unique) and returns it with its id. */
    AssignableWorkflowScheme createScheme(AssignableWorkflowScheme scheme);

    /** Stores the changes of an existing scheme (same id). */
    AssignableWorkflowScheme updateWorkflowScheme(AssignableWorkflowScheme scheme);

    void deleteWorkflowScheme(AssignableWorkflowScheme scheme);

    void addSchemeToProject(Project project, AssignableWorkflowScheme scheme);

    void removeSchemesFromProject(Project project);

    List<Project> getProjectsUsing(AssignableWorkflowScheme scheme);
}
