package com.atlassian.jira.bc.project;

import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;

/** Stand-in of Jira for MiniWiki: what a user wants to do with a project, and the permission it needs. */
public enum ProjectAction
{
    VIEW_ISSUES(ProjectPermissions.BROWSE_PROJECTS),
    VIEW_PROJECT(ProjectPermissions.BROWSE_PROJECTS),
    EDIT_PROJECT_CONFIG(ProjectPermissions.ADMINISTER_PROJECTS);

    private final ProjectPermissionKey permission;

    ProjectAction(ProjectPermissionKey permission)
    {
        this.permission = permission;
    }

    public ProjectPermissionKey getPermission()
    {
        return permission;
    }
}
