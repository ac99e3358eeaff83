package com.atlassian.jira.issue.comments;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;
import java.util.List;

/* Stand-in of Jira for MiniWiki: the issues' comments. */
public interface CommentManager
{
    /** The issue's comments, oldest first, in a new list. */
    List<Comment> getComments(Issue issue);

    /** The issue's comments the user may see (when the user may browse the issue: those without a group or role level, or of a group the user is in). */
    List<Comment> getCommentsForUser(Issue issue, ApplicationUser user);

    Comment getCommentById(Long commentId);

    MutableComment getMutableComment(Long commentId);

    Comment create(Issue issue, ApplicationUser author, String body, boolean dispatchEvent);

    Comment create(Issue issue, ApplicationUser author, String body, String groupLevel, Long roleLevelId, Date created, boolean dispatchEvent);

    void update(MutableComment comment, boolean dispatchEvent);

    void delete(Comment comment);

    int deleteCommentsForIssue(Issue issue);
}
