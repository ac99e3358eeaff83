/* Stand-in of Jira for MiniWiki: the host application is Jira. */
package com.atlassian.sal.api;

/**
 * Stand-in of Jira for MiniWiki: the host application is Jira.
 */
public class DefaultApplicationProperties implements ApplicationProperties
{
    public String getDisplayName()
    {
        return "JIRA";
    }
}
