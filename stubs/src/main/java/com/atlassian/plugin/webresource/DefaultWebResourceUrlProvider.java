/* Stand-in of Jira for MiniWiki: the base URL is the current request's context path, else the path of jira.baseurl. */
package com.atlassian.plugin.webresource;

import com.atlassian.jira.util.velocity.DefaultVelocityRequestContextFactory;

public class DefaultWebResourceUrlProvider implements WebResourceUrlProvider
{
    public String getBaseUrl()
    {
        return DefaultVelocityRequestContextFactory.relativeBaseUrl();
    }
}
