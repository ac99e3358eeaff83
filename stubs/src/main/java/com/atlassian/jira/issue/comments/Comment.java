package com.atlassian.jira.issue.comments;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

/* Stand-in of Jira for MiniWiki: a comment on an issue. */
public interface Comment
{
    Long getId();

    String getBody();

    ApplicationUser getAuthorApplicationUser();

    String getAuthorKey();

    String getAuthorFullName();

    /** The group whose members alone may see the comment, or null. */
    String getGroupLevel();

    /** The project role whose members alone may see the comment, or null. */
    Long getRoleLevelId();

    ApplicationUser getUpdateAuthorApplicationUser();

    Date getCreated();

    Date getUpdated();

    Issue getIssue();
}
