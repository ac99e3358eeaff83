/* Stand-in of Jira for MiniWiki: an HTTP request made in-process, for tests that run the plug-in without a server. */
package com.atlassian.jira.standin.host;

import javax.servlet.http.HttpServletRequest;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of Jira for MiniWiki: an HttpServletRequest built from a method, a path below the context
 * path and parameters; it answers parameters, query string, attributes, headers and the URL parts.
 * Other questions get null (or 0 / false).
 */
public class StandinRequest implements InvocationHandler
{
    private final String method;
    private final String contextPath;
    private final String path;
    private final Map<String, String[]> parameters;
    private final Map<String, String> headers = new HashMap<String, String>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final String serverName;
    private final int serverPort;

    private StandinRequest(String method, String baseUrl, String path, Map<String, String[]> parameters)
    {
        java.net.URI base = java.net.URI.create(baseUrl);
        this.method = method;
        this.contextPath = base.getPath() == null ? "" : base.getPath().replaceAll("/$", "");
        this.serverName = base.getHost();
        this.serverPort = base.getPort() > 0 ? base.getPort() : 80;
        this.path = path;
        this.parameters = parameters;
    }

    /** A request of this method for the path (below the context path of baseUrl) with these parameters. */
    public static HttpServletRequest create(String method, String baseUrl, String path, Map<String, String[]> parameters)
    {
        StandinRequest handler = new StandinRequest(method, baseUrl, path,
                new LinkedHashMap<String, String[]>(parameters));
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, handler);
    }

    /** Single-valued parameters. */
    public static Map<String, String[]> parameters(Map<String, String> single)
    {
        Map<String, String[]> result = new LinkedHashMap<String, String[]>();
        if (single != null)
        {
            for (Map.Entry<String, String> entry : single.entrySet())
            {
                result.put(entry.getKey(), new String[] {entry.getValue()});
            }
        }
        return result;
    }

    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
    {
        String name = m.getName();
        if ("getParameter".equals(name))
        {
            String[] values = parameters.get((String) args[0]);
            return values == null || values.length == 0 ? null : values[0];
        }
        if ("getParameterValues".equals(name))
        {
            return parameters.get((String) args[0]);
        }
        if ("getParameterMap".equals(name))
        {
            return Collections.unmodifiableMap(parameters);
        }
        if ("getParameterNames".equals(name))
        {
            return Collections.enumeration(parameters.keySet());
        }
        if ("getQueryString".equals(name))
        {
            return "GET".equals(method) ? queryString() : null;
        }
        if ("getMethod".equals(name))
        {
            return method;
        }
        if ("getContextPath".equals(name))
        {
            return contextPath;
        }
        if ("getServletPath".equals(name))
        {
            return path;
        }
        if ("getRequestURI".equals(name))
        {
            return contextPath + path;
        }
        if ("getRequestURL".equals(name))
        {
            return new StringBuffer("http://" + serverName + ":" + serverPort + contextPath + path);
        }
        if ("getScheme".equals(name))
        {
            return "http";
        }
        if ("getServerName".equals(name))
        {
            return serverName;
        }
        if ("getServerPort".equals(name) || "getLocalPort".equals(name))
        {
            return serverPort;
        }
        if ("getHeader".equals(name))
        {
            return headers.get(((String) args[0]).toLowerCase());
        }
        if ("getHeaderNames".equals(name))
        {
            return Collections.enumeration(headers.keySet());
        }
        if ("getAttribute".equals(name))
        {
            return attributes.get((String) args[0]);
        }
        if ("setAttribute".equals(name))
        {
            attributes.put((String) args[0], args[1]);
            return null;
        }
        if ("removeAttribute".equals(name))
        {
            attributes.remove((String) args[0]);
            return null;
        }
        if ("getAttributeNames".equals(name))
        {
            return Collections.enumeration(attributes.keySet());
        }
        if ("getCharacterEncoding".equals(name))
        {
            return "UTF-8";
        }
        if ("getLocale".equals(name))
        {
            return java.util.Locale.getDefault();
        }
        if ("toString".equals(name))
        {
            return method + " " + contextPath + path;
        }
        if ("hashCode".equals(name))
        {
            return System.identityHashCode(proxy);
        }
        if ("equals".equals(name))
        {
            return proxy == args[0];
        }
        Class<?> type = m.getReturnType();
        if (type == boolean.class)
        {
            return false;
        }
        if (type == int.class || type == long.class)
        {
            return type == int.class ? (Object) 0 : (Object) 0L;
        }
        return null;
    }

    private String queryString() throws Exception
    {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String[]> entry : parameters.entrySet())
        {
            for (String value : entry.getValue())
            {
                if (query.length() > 0)
                {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
            }
        }
        return query.length() == 0 ? null : query.toString();
    }
}
