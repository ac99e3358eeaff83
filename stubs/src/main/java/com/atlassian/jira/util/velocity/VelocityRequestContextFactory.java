/* Stand-in of Jira for MiniWiki: gives the request context of the current request. */
package com.atlassian.jira.util.velocity;

/**
 * Stand-in of Jira for MiniWiki: gives the request context of the current request.
 */
public interface VelocityRequestContextFactory
{
    VelocityRequestContext getJiraVelocityRequestContext();
}
