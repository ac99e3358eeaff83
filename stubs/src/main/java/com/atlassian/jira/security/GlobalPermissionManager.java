package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

/** Stand-in of Jira for MiniWiki: global permissions. */
public interface GlobalPermissionManager
{
    boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user);
}
