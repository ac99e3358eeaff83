package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.issue.IssueConstant;

/** Stand-in of Jira for MiniWiki: an issue type. */
public interface IssueType extends IssueConstant
{
    String getId();

    String getName();

    String getDescription();

    String getIconUrl();

    String getNameTranslation();

    boolean isSubTask();

    Avatar getAvatar();
}
