package com.atlassian.jira.user;

import com.atlassian.jira.bc.project.ProjectAction;
import com.atlassian.jira.project.Project;

import java.util.List;

/** Stand-in of Jira for MiniWiki: remembers the projects a user visited, most recent first. */
public interface UserProjectHistoryManager
{
    void addProjectToHistory(ApplicationUser user, Project project);

    List<Project> getProjectHistoryWithPermissionChecks(ProjectAction projectAction, ApplicationUser user);
}
