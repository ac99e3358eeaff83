package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.issue.Issue;

/* Stand-in of Jira for MiniWiki: what a renderer knows about where the text comes from (the issue, if any). */
public class IssueRenderContext
{
    private final Issue issue;

    public IssueRenderContext(Issue issue)
    {
        this.issue = issue;
    }

    public Issue getIssue()
    {
        return issue;
    }
}
