package com.atlassian.jira.issue.index;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;

import java.util.HashMap;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: search reads the stored issues, so reIndex only notes when an issue was indexed. */
public class DefaultIssueIndexingService implements IssueIndexingService
{
    private final Map<Long, Long> indexedAt = new HashMap<Long, Long>();

    public DefaultIssueIndexingService()
    {
    }

    public synchronized void reIndex(Issue issue)
    {
        if (issue == null || issue.getId() == null)
        {
            throw new IllegalArgumentException("Cannot index an issue that is not stored: " + issue);
        }
        if (ComponentAccessor.getIssueManager().getIssueObject(issue.getId()) == null)
        {
            indexedAt.remove(issue.getId());
            return;
        }
        indexedAt.put(issue.getId(), System.currentTimeMillis());
    }
}
