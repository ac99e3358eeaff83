/* Stand-in of Jira for MiniWiki: the context of one project. */
package com.atlassian.jira.issue.context;

import com.atlassian.jira.project.Project;

public class ProjectContext implements JiraContextNode
{
    private final Project project;

    public ProjectContext(Project project)
    {
        this.project = project;
    }

    public Project getProjectObject()
    {
        return project;
    }

    public Long getProjectId()
    {
        return project.getId();
    }
}
