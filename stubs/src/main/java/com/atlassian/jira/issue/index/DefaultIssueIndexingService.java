package com.atlassian.jira.issue.index;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Jira for MiniWiki: the stand-in's search reads the stored issues directly, so there is no separate
 * index to rebuild; reIndex notes when a stored issue was indexed and forgets a deleted one (as after its delete
 * event, when listeners reindex it).
 */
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

    /** When the issue was last indexed (ms since 1970), or null. */
    public synchronized Long getIndexedAt(Long issueId)
    {
        return indexedAt.get(issueId);
    }
}
