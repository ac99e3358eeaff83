/* Stand-in of Jira for MiniWiki: the plug-ins the host has installed (the host adds them). */
package com.atlassian.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultPluginAccessor implements PluginAccessor
{
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();

    public synchronized Plugin getPlugin(String key)
    {
        return plugins.get(key);
    }

    /** Stand-in extra: installs a plug-in. */
    public synchronized void addPlugin(Plugin plugin)
    {
        plugins.put(plugin.getKey(), plugin);
    }
}
