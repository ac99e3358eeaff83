package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.status.category.StatusCategory;

/** Stand-in of Jira for MiniWiki: an issue status. */
public interface Status extends IssueConstant
{
    String getId();

    String getName();

    String getDescription();

    String getIconUrl();

    String getNameTranslation();

    StatusCategory getStatusCategory();
}
