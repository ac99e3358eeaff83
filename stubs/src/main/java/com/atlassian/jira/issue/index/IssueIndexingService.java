package com.atlassian.jira.issue.index;

import com.atlassian.jira.issue.Issue;

/* Stand-in of Jira for MiniWiki: brings the search index of an issue up to date. */
public interface IssueIndexingService
{
    void reIndex(Issue issue);
}
