package com.atlassian.jira.security;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.plugin.ProjectPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: permissions from the seeded grants (project, permission, user, group, anyone, reporter). */
public class DefaultPermissionManager implements PermissionManager
{
    private static final Map<Integer, ProjectPermissionKey> BY_ID = new HashMap<Integer, ProjectPermissionKey>();

    static
    {
        BY_ID.put(10, ProjectPermissions.BROWSE_PROJECTS);
        BY_ID.put(11, ProjectPermissions.CREATE_ISSUES);
        BY_ID.put(12, ProjectPermissions.EDIT_ISSUES);
        BY_ID.put(13, ProjectPermissions.ASSIGN_ISSUES);
        BY_ID.put(14, ProjectPermissions.RESOLVE_ISSUES);
        BY_ID.put(15, ProjectPermissions.ADD_COMMENTS);
        BY_ID.put(16, ProjectPermissions.DELETE_ISSUES);
        BY_ID.put(17, ProjectPermissions.ASSIGNABLE_USER);
        BY_ID.put(18, ProjectPermissions.CLOSE_ISSUES);
        BY_ID.put(19, ProjectPermissions.CREATE_ATTACHMENTS);
        BY_ID.put(20, ProjectPermissions.WORK_ON_ISSUES);
        BY_ID.put(23, ProjectPermissions.ADMINISTER_PROJECTS);
        BY_ID.put(25, ProjectPermissions.MOVE_ISSUES);
        BY_ID.put(34, ProjectPermissions.EDIT_ALL_COMMENTS);
        BY_ID.put(35, ProjectPermissions.EDIT_OWN_COMMENTS);
        BY_ID.put(36, ProjectPermissions.DELETE_ALL_COMMENTS);
        BY_ID.put(37, ProjectPermissions.DELETE_OWN_COMMENTS);
        BY_ID.put(38, ProjectPermissions.DELETE_ALL_ATTACHMENTS);
        BY_ID.put(39, ProjectPermissions.DELETE_OWN_ATTACHMENTS);
    }

    private static class Grant
    {
        final String project;
        final String permission;
        final String to;

        Grant(String project, String permission, String to)
        {
            this.project = project;
            this.permission = permission;
            this.to = to;
        }
    }

    /**
     * Permissions come only from this grant list; schemes kept by DefaultPermissionSchemeManager
     * play no part, unlike Jira, where a project's permission scheme decides.
     */
    private final List<Grant> grants = new ArrayList<Grant>();

    /** Stand-in extra: grants a permission key ("*" = all) in a project ("*" = all) to a user, group or "anyone". */
    public synchronized void grant(String projectKeyOrStar, String permissionKey, String userOrGroup)
    {
        grants.add(new Grant(projectKeyOrStar, permissionKey, userOrGroup));
    }

    public boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user)
    {
        return hasPermission(permissionKey, project, user, null);
    }

    private boolean hasPermission(ProjectPermissionKey permissionKey, Project project, ApplicationUser user, Issue issue)
    {
        if (permissionKey == null || project == null)
        {
            return false;
        }
        if (user != null && !user.isActive())
        {
            return false;
        }
        List<Grant> copy;
        synchronized (this)
        {
            copy = new ArrayList<Grant>(grants);
        }
        for (Grant grant : copy)
        {
            if ((grant.project.equals("*") || grant.project.equalsIgnoreCase(project.getKey()))
                    && (grant.permission.equals("*") || grant.permission.equals(permissionKey.permissionKey()))
                    && (covers(grant.to, user) || "reporter".equalsIgnoreCase(grant.to) && user != null
                        && (issue == null || user.equals(issue.getReporter()))))
            {
                return true;
            }
        }
        return false;
    }

    private boolean covers(String to, ApplicationUser user)
    {
        if ("anyone".equalsIgnoreCase(to))
        {
            return true;
        }
        if (user == null)
        {
            return false;
        }
        return to.equalsIgnoreCase(user.getName()) || ComponentAccessor.getGroupManager().isUserInGroup(user, to);
    }

    public boolean hasPermission(ProjectPermissionKey permissionKey, Issue issue, ApplicationUser user)
    {
        // No issue security level is checked here; Jira also denies an issue whose security level
        // excludes the user.
        return issue != null && hasPermission(permissionKey, issue.getProjectObject(), user, issue);
    }

    public boolean hasPermission(int permissionId, Project project, ApplicationUser user)
    {
        return hasPermission(BY_ID.get(permissionId), project, user);
    }

    public boolean hasPermission(int permissionId, Issue issue, ApplicationUser user)
    {
        return hasPermission(BY_ID.get(permissionId), issue, user);
    }

    /** Global ids: 0 administer, 44 system administer, 1 use. */
    public boolean hasPermission(int globalPermissionId, ApplicationUser user)
    {
        GlobalPermissionKey key = globalPermissionId == 0 ? GlobalPermissionKey.ADMINISTER
                : globalPermissionId == 44 ? GlobalPermissionKey.SYSTEM_ADMIN
                : globalPermissionId == 1 ? GlobalPermissionKey.USE : null;
        return key != null && ComponentAccessor.getGlobalPermissionManager().hasPermission(key, user);
    }
}
