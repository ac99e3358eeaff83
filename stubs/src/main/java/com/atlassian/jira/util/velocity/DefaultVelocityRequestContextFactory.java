/* Stand-in of Jira for MiniWiki: the base URL comes from the request being served, else from jira.baseurl. */
package com.atlassian.jira.util.velocity;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.web.ExecutingHttpRequest;

import javax.servlet.http.HttpServletRequest;
import java.net.URI;

/**
 * Stand-in of Jira for MiniWiki: the base URL comes from the request being served, else from the
 * application property jira.baseurl.
 */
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

            public String getCanonicalBaseUrl()
            {
                return canonicalBaseUrl();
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

    /** The absolute base URL of the current request, else jira.baseurl. */
    public static String canonicalBaseUrl()
    {
        HttpServletRequest request = ExecutingHttpRequest.get();
        if (request != null)
        {
            StringBuilder url = new StringBuilder();
            url.append(request.getScheme()).append("://").append(request.getServerName());
            url.append(':').append(request.getServerPort()).append(request.getContextPath());
            return url.toString();
        }
        String base = configuredBaseUrl();
        return base == null ? "" : base;
    }

    private static String configuredBaseUrl()
    {
        return ComponentAccessor.getApplicationProperties().getString("jira.baseurl");
    }
}
