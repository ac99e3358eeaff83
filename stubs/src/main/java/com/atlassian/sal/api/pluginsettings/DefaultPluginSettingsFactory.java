/* Stand-in of Jira for MiniWiki: settings kept in memory, one store for the global settings and one per key. */
package com.atlassian.sal.api.pluginsettings;

import java.util.HashMap;
import java.util.Map;

public class DefaultPluginSettingsFactory implements PluginSettingsFactory
{
    private final Map<String, PluginSettings> stores = new HashMap<String, PluginSettings>();

    public PluginSettings createGlobalSettings()
    {
        return createSettingsForKey(null);
    }

    public synchronized PluginSettings createSettingsForKey(String key)
    {
        PluginSettings settings = stores.get(key);
        if (settings == null)
        {
            settings = new MemorySettings();
            stores.put(key, settings);
        }
        return settings;
    }

    private static class MemorySettings implements PluginSettings
    {
        private final Map<String, Object> values = new HashMap<String, Object>();

        public synchronized Object get(String key)
        {
            return values.get(key);
        }

        /**
         * Takes a value of any type, unlike SAL, which throws IllegalArgumentException for one
         * that is not a String, List, Map or Properties.
         */
        public synchronized Object put(String key, Object value)
        {
            if (value == null)
            {
                return values.remove(key);
            }
            return values.put(key, value);
        }

        public synchronized Object remove(String key)
        {
            return values.remove(key);
        }
    }
}
