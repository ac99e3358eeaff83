package com.atlassian.jira.issue.util;

/* Stand-in of Jira for MiniWiki: collects what a field update changed besides the issue itself. */
public interface IssueChangeHolder
{
    boolean isSubtasksUpdated();

    void setSubtasksUpdated(boolean subtasksUpdated);
}
