package com.atlassian.jira.issue.comments;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

/* Stand-in of Jira for MiniWiki: a comment copy that can be changed; CommentManager.update stores it. */
public interface MutableComment extends Comment
{
    void setBody(String body);

    void setUpdated(Date updated);

    void setUpdateAuthor(ApplicationUser updateAuthor);
}
