/*
 * Keeps only the subtasks flag, unlike Jira's DefaultIssueChangeHolder, which also collects the
 * change items of an update.
 */
package com.atlassian.jira.issue.util;

/* Stand-in of Jira for MiniWiki: a plain IssueChangeHolder. */
public class DefaultIssueChangeHolder implements IssueChangeHolder
{
    private boolean subtasksUpdated;

    public DefaultIssueChangeHolder()
    {
    }

    public boolean isSubtasksUpdated()
    {
        return subtasksUpdated;
    }

    public void setSubtasksUpdated(boolean subtasksUpdated)
    {
        this.subtasksUpdated = subtasksUpdated;
    }
}
