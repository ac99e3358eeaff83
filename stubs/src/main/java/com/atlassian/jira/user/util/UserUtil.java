package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: user helper giving the administrators. */
public interface UserUtil
{
    Collection<ApplicationUser> getJiraAdministrators();

    Collection<ApplicationUser> getJiraSystemAdministrators();
}
