/* Stand-in of Jira for MiniWiki: the base of the URLs the host serves. */
package com.atlassian.plugin.webresource;

public interface WebResourceUrlProvider
{
    /** The relative base URL: the context path, e.g. "/jira". */
    String getBaseUrl();
}
