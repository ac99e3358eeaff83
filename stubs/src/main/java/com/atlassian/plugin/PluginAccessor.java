/* Stand-in of Jira for MiniWiki: finds the installed plug-ins. */
package com.atlassian.plugin;

public interface PluginAccessor
{
    /** The installed plug-in with this key, or null. */
    Plugin getPlugin(String key);
}
