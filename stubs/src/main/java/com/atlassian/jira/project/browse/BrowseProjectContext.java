/* Stand-in of Jira for MiniWiki: the context of browsing a whole project. */
package com.atlassian.jira.project.browse;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public class BrowseProjectContext implements BrowseContext
{
    private final ApplicationUser user;
    private final Project project;

    public BrowseProjectContext(ApplicationUser user, Project project)
    {
        this.user = user;
        this.project = project;
    }

    public Project getProject()
    {
        return project;
    }

    public ApplicationUser getUser()
    {
        return user;
    }
}
