/* Stand-in of Jira for MiniWiki: SAL's view of the host application. */
package com.atlassian.sal.api;

public interface ApplicationProperties
{
    /** The name of the host application, "JIRA". */
    String getDisplayName();
}
