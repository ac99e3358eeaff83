/* Stand-in of Jira for MiniWiki: gives the request context of the current request. */
package com.atlassian.jira.util.velocity;

public interface VelocityRequestContextFactory
{
    VelocityRequestContext getJiraVelocityRequestContext();
}
