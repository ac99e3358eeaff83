/* Stand-in of Jira for MiniWiki: gives the stored settings of plug-ins. */
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory
{
    PluginSettings createGlobalSettings();

    PluginSettings createSettingsForKey(String key);
}
