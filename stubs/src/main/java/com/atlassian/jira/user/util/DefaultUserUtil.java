package com.atlassian.jira.user.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in of Jira for MiniWiki: the administrators are the users holding the global admin permission. */
public class DefaultUserUtil implements UserUtil
{
    public Collection<ApplicationUser> getJiraAdministrators()
    {
        return usersWith(GlobalPermissionKey.ADMINISTER);
    }

    public Collection<ApplicationUser> getJiraSystemAdministrators()
    {
        return usersWith(GlobalPermissionKey.SYSTEM_ADMIN);
    }

    private List<ApplicationUser> usersWith(GlobalPermissionKey key)
    {
        List<ApplicationUser> result = new ArrayList<ApplicationUser>();
        for (ApplicationUser user : ComponentAccessor.getUserManager().getAllUsers())
        {
            if (ComponentAccessor.getGlobalPermissionManager().hasPermission(key, user))
            {
                result.add(user);
            }
        }
        return result;
    }
}
