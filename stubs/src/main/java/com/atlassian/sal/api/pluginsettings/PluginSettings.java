/* Stand-in of Jira for MiniWiki: a plug-in's stored settings. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings
{
    Object get(String key);

    /** Stores the value (null removes it); returns the value it replaced. */
    Object put(String key, Object value);

    Object remove(String key);
}
