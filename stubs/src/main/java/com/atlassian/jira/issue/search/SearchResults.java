package com.atlassian.jira.issue.search;

import com.atlassian.jira.issue.Issue;

import java.util.List;

/** Stand-in of Jira for MiniWiki: one page of found issues and the total number found. */
public class SearchResults
{
    private final List<Issue> results;
    private final int total;
    private final int start;

    public SearchResults(List<Issue> results, int total, int start)
    {
        this.results = results;
        this.total = total;
        this.start = start;
    }

    public List<Issue> getResults() { return results; }
    public int getTotal() { return total; }
    public int getStart() { return start; }
}
