package com.atlassian.jira.security;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

/** Stand-in of Jira for MiniWiki: administrators are the members of group "jira-administrators"; USE is any active user. */
public class DefaultGlobalPermissionManager implements GlobalPermissionManager
{
    public static final String ADMIN_GROUP = "jira-administrators";

    public boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user)
    {
        if (user == null || !user.isActive())
        {
            return false;
        }
        if (permissionKey == GlobalPermissionKey.USE)
        {
            return true;
        }
        // Administer and system administer both come down to this one group here, unlike Jira,
        // which grants each global permission to its own groups.
        return ComponentAccessor.getGroupManager().isUserInGroup(user, ADMIN_GROUP);
    }
}
