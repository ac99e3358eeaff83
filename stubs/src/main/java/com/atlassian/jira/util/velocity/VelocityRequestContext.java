/* Stand-in of Jira for MiniWiki: what a template needs to know of the current request. */
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContext
{
    /** The relative base URL, the context path, e.g. "/jira". */
    String getBaseUrl();
}
