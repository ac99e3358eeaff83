/* Stand-in of Jira for MiniWiki: an issue operation that a screen scheme maps to a screen. */
package com.atlassian.jira.issue.operation;

public interface ScreenableIssueOperation extends IssueOperation
{
    Long getId();
}
