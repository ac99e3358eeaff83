/* Stand-in of Jira for MiniWiki: the HTTP request (and response) the current thread is serving. */
package com.atlassian.jira.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExecutingHttpRequest
{
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();
    private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<HttpServletResponse>();

    public static HttpServletRequest get()
    {
        return REQUEST.get();
    }

    public static HttpServletResponse getResponse()
    {
        return RESPONSE.get();
    }

    public static void set(HttpServletRequest request, HttpServletResponse response)
    {
        REQUEST.set(request);
        RESPONSE.set(response);
    }

    public static void clear()
    {
        REQUEST.remove();
        RESPONSE.remove();
    }
}
