/* Stand-in of Jira for MiniWiki: an installed plug-in, known by its key. */
package com.atlassian.plugin;

public interface Plugin
{
    String getKey();

    String getName();
}
