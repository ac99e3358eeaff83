package com.atlassian.jira.security;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

/** Stand-in of Jira for MiniWiki: project and issue permissions (also by Jira's old numeric ids). */
public interface PermissionManager
{
    boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user);

    boolean hasPermission(ProjectPermissionKey permissionKey, Issue issue, ApplicationUser user);

    boolean hasPermission(int permissionId, Project project, ApplicationUser user);

    boolean hasPermission(int permissionId, Issue issue, ApplicationUser user);

    boolean hasPermission(int globalPermissionId, ApplicationUser user);
}
