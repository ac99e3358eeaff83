package com.atlassian.jira.user.preferences;

import com.atlassian.jira.user.ApplicationUser;

/** Stand-in of Jira for MiniWiki: gives each user's preferences. */
public interface UserPreferencesManager
{
    ExtendedPreferences getExtendedPreferences(ApplicationUser user);
}
