package com.atlassian.jira.issue.priority;

import com.atlassian.jira.issue.IssueConstant;

/** Stand-in of Jira for MiniWiki: an issue priority. */
public interface Priority extends IssueConstant
{
    String getId();

    String getName();

    String getDescription();

    String getIconUrl();

    String getNameTranslation();

    String getStatusColor();
}
