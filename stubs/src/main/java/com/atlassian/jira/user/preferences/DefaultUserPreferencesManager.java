package com.atlassian.jira.user.preferences;

import com.atlassian.jira.user.ApplicationUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of Jira for MiniWiki: preferences per user key, in memory. */
public class DefaultUserPreferencesManager implements UserPreferencesManager
{
    /**
     * Preferences are kept only in this in-memory map and are lost when the JVM stops, unlike
     * Jira, which stores them in its database.
     */
    private final Map<String, ExtendedPreferences> preferences = new HashMap<String, ExtendedPreferences>();

    public synchronized ExtendedPreferences getExtendedPreferences(ApplicationUser user)
    {
        String key = user == null ? "" : user.getKey();
        ExtendedPreferences prefs = preferences.get(key);
        if (prefs == null)
        {
            prefs = new MapPreferences();
            preferences.put(key, prefs);
        }
        return prefs;
    }

    private static class MapPreferences implements ExtendedPreferences
    {
        private final Map<String, String> values = new ConcurrentHashMap<String, String>();

        public String getString(String key)
        {
            return values.get(key);
        }

        public void setString(String key, String value)
        {
            if (value == null)
            {
                values.remove(key);
            }
            else
            {
                values.put(key, value);
            }
        }

        public void remove(String key)
        {
            values.remove(key);
        }
    }
}
