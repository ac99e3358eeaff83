/* Stand-in of Jira for MiniWiki: HTTP request methods. */
package com.atlassian.jira.security.request;

public enum RequestMethod
{
    GET,
    POST,
    PUT,
    DELETE,
    HEAD,
    OPTIONS,
    PATCH,
    TRACE
}
