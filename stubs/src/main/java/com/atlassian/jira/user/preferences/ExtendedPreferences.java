package com.atlassian.jira.user.preferences;

/** Stand-in of Jira for MiniWiki: a user's preferences (e.g. "jira.user.timezone", "jira.user.locale"). */
public interface ExtendedPreferences
{
    String getString(String key);

    /**
     * Jira declares AtlassianCoreException on setString and remove; this stub declares no checked
     * exception.
     */
    void setString(String key, String value);

    void remove(String key);
}
