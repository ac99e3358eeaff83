package com.atlassian.jira.issue.resolution;

import com.atlassian.jira.issue.IssueConstant;

/** Stand-in of Jira for MiniWiki: an issue resolution. */
public interface Resolution extends IssueConstant
{
    String getId();

    String getName();

    String getDescription();
}
