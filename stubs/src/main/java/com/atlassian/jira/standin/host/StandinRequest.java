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
 * The query string is rebuilt from the parameters and only for GET, whereas a servlet container
 * returns the URL's actual query string whatever the method.
 */
public class StandinRequest implements InvocationHandler
{
    private final String method;
    private final String contextPath;
    private final String path;
    private final Map<String, String[]> parameters;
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
        switch (m.getName())
        {
            case "getParameter":
                String[] values = parameters.get((String) args[0]);
                return values == null || values.length == 0 ? null : values[0];
            case "getParameterValues": return parameters.get((String) args[0]);
            case "getParameterMap": return Collections.unmodifiableMap(parameters);
            case "getParameterNames": return Collections.enumeration(parameters.keySet());
            case "getQueryString": return "GET".equals(method) ? queryString() : null;
            case "getMethod": return method;
            case "getContextPath": return contextPath;
            case "getServletPath": return path;
            case "getRequestURI": return contextPath + path;
            case "getRequestURL": return new StringBuffer("http://" + serverName + ":" + serverPort + contextPath + path);
            case "getScheme": return "http";
            case "getServerName": return serverName;
            case "getServerPort":
            case "getLocalPort":
                return serverPort;
            // Header names are always empty here, while a container lists the request's headers.
            case "getHeaderNames": return Collections.emptyEnumeration();
            case "getAttribute": return attributes.get((String) args[0]);
            case "setAttribute":
                attributes.put((String) args[0], args[1]);
                return null;
            case "removeAttribute":
                attributes.remove((String) args[0]);
                return null;
            case "getAttributeNames": return Collections.enumeration(attributes.keySet());
            case "getCharacterEncoding": return "UTF-8";
            case "getLocale": return java.util.Locale.getDefault();
            case "toString": return method + " " + contextPath + path;
            case "hashCode": return System.identityHashCode(proxy);
            case "equals": return proxy == args[0];
            default:
                Class<?> type = m.getReturnType();
                // Any other method gives false, 0, 0L or null, so getHeader and getSession return
                // null here, while a container gives the header's value and creates a session.
                return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
        }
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
