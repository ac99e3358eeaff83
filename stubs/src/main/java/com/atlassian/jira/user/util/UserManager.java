package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: looks up users. */
public interface UserManager
{
    ApplicationUser getUserByName(String userName);

    ApplicationUser getUserByKey(String userKey);

    Collection<ApplicationUser> getAllUsers();

    Collection<ApplicationUser> getAllApplicationUsers();
}
