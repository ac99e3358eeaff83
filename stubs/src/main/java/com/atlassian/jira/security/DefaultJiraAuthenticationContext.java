package com.atlassian.jira.security;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import java.util.Locale;

/** Stand-in of Jira for MiniWiki: keeps the logged-in user in a thread-local. */
public class DefaultJiraAuthenticationContext implements JiraAuthenticationContext
{
    private final ThreadLocal<ApplicationUser> user = new ThreadLocal<ApplicationUser>();

    public ApplicationUser getLoggedInUser()
    {
        return user.get();
    }

    public ApplicationUser getUser()
    {
        return user.get();
    }

    public void setLoggedInUser(ApplicationUser loggedIn)
    {
        if (loggedIn == null)
        {
            user.remove();
        }
        else
        {
            user.set(loggedIn);
        }
    }

    public Locale getLocale()
    {
        return ComponentAccessor.getLocaleManager().getLocaleFor(user.get());
    }

    /**
     * Ignores the logged-in user and gives the one I18nHelper component; Jira gives a helper for
     * the current user's locale.
     */
    public I18nHelper getI18nHelper()
    {
        return ComponentAccessor.getComponent(I18nHelper.class);
    }
}
