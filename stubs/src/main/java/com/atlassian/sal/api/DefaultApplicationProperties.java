/* Stand-in of Jira for MiniWiki: the host application is Jira. */
package com.atlassian.sal.api;

public class DefaultApplicationProperties implements ApplicationProperties
{
    public String getDisplayName()
    {
        return "JIRA";
    }
}
