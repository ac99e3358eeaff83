/* Stand-in of Jira for MiniWiki: the base URL comes from the request being served, else from jira.baseurl. */
package com.atlassian.jira.util.velocity;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.web.ExecutingHttpRequest;

import javax.servlet.http.HttpServletRequest;
import java.net.URI;

public class DefaultVelocityRequestContextFactory implements VelocityRequestContextFactory
{
    public VelocityRequestContext getJiraVelocityRequestContext()
    {
        return new VelocityRequestContext()
        {
            public String getBaseUrl()
            {
                return relativeBaseUrl();
            }
        };
    }

    /** The context path of the current request, else the path of jira.baseurl. */
    public static String relativeBaseUrl()
    {
        HttpServletRequest request = ExecutingHttpRequest.get();
        if (request != null)
        {
            return request.getContextPath();
        }
        String base = configuredBaseUrl();
        if (base == null)
        {
            return "";
        }
        try
        {
            String path = new URI(base).getPath();
            return path == null ? "" : path;
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private static String configuredBaseUrl()
    {
        return ComponentAccessor.getApplicationProperties().getString("jira.baseurl");
    }
}
