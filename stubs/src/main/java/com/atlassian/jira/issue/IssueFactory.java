package com.atlassian.jira.issue;

import org.ofbiz.core.entity.GenericValue;

/* Stand-in of Jira for MiniWiki: makes issue objects: a new blank one, or the stored one for an issue row. */
public interface IssueFactory
{
    MutableIssue getIssue();

    MutableIssue getIssue(GenericValue issueRow);
}
