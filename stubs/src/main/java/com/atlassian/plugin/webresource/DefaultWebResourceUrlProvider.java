/* Stand-in of Jira for MiniWiki: the base URL is the current request's context path, else the path of jira.baseurl. */
package com.atlassian.plugin.webresource;

import com.atlassian.jira.util.velocity.DefaultVelocityRequestContextFactory;

/**
 * Stand-in of Jira for MiniWiki: the base URL is the context path of the current request, else the
 * path of the configured base URL.
 */
public class DefaultWebResourceUrlProvider implements WebResourceUrlProvider
{
    public String getBaseUrl()
    {
        return DefaultVelocityRequestContextFactory.relativeBaseUrl();
    }
}
