/* Stand-in of Jira for MiniWiki: a module of a plug-in could not be set up. */
package com.atlassian.plugin;

public class PluginParseException extends RuntimeException
{
    public PluginParseException(String message)
    {
        super(message);
    }
}
