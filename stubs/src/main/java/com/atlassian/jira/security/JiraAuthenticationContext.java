package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.util.Locale;

/** Stand-in of Jira for MiniWiki: the user logged in for the current thread (request). */
public interface JiraAuthenticationContext
{
    ApplicationUser getLoggedInUser();

    ApplicationUser getUser();

    void setLoggedInUser(ApplicationUser user);

    Locale getLocale();

    I18nHelper getI18nHelper();
}
