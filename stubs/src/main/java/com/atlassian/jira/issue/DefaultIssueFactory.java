package com.atlassian.jira.issue;

import com.atlassian.jira.component.ComponentAccessor;

import org.ofbiz.core.entity.GenericValue;

/* Stand-in of Jira for MiniWiki: makes blank issues and loads (copies of) stored issues by their row's id. */
public class DefaultIssueFactory implements IssueFactory
{
    public DefaultIssueFactory()
    {
    }

    public MutableIssue getIssue()
    {
        return new IssueImpl();
    }

    public MutableIssue getIssue(GenericValue issueRow)
    {
        if (issueRow == null)
        {
            return null;
        }
        // Reloads the issue by the row's id, unlike Jira, which builds the issue from the row
        // itself.
        return ComponentAccessor.getIssueManager().getIssueObject(issueRow.getLong("id"));
    }
}
