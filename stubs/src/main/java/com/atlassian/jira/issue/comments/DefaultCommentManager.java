/*
 * Keeps comments only in an in-memory TreeMap, with ids counted up from 10000, where Jira's
 * DefaultCommentManager stores them in the database, so nothing outlives this object.
 */
package com.atlassian.jira.issue.comments;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/* Stand-in of Jira for MiniWiki: comments in memory; creating, editing and deleting publish IssueEvents. */
public class DefaultCommentManager implements CommentManager
{
    private final Map<Long, CommentImpl> comments = new TreeMap<Long, CommentImpl>();
    private long nextId = 10000;

    public DefaultCommentManager()
    {
    }

    public synchronized List<Comment> getComments(Issue issue)
    {
        List<Comment> found = new ArrayList<Comment>();
        if (issue != null && issue.getId() != null)
        {
            for (CommentImpl comment : comments.values())
            {
                if (issue.getId().equals(comment.getIssueId()))
                {
                    int at = found.size();
                    while (at > 0 && found.get(at - 1).getCreated().after(comment.getCreated()))
                    {
                        at--;
                    }
                    found.add(at, new CommentImpl(comment));
                }
            }
        }
        return found;
    }

    public List<Comment> getCommentsForUser(Issue issue, ApplicationUser user)
    {
        if (issue == null || !ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user))
        {
            return new ArrayList<Comment>();
        }
        // Every comment with a role level is dropped here for every user, whereas Jira shows such
        // a comment to the members of that project role.
        List<Comment> visible = new ArrayList<Comment>();
        for (Comment comment : getComments(issue))
        {
            // the stand-in has no project roles, so no user is in a comment's role level
            if ((comment.getGroupLevel() == null || ComponentAccessor.getGroupManager().isUserInGroup(user, comment.getGroupLevel()))
                    && comment.getRoleLevelId() == null)
            {
                visible.add(comment);
            }
        }
        return visible;
    }

    public synchronized Comment getCommentById(Long commentId)
    {
        return getMutableComment(commentId);
    }

    public synchronized MutableComment getMutableComment(Long commentId)
    {
        CommentImpl stored = commentId == null ? null : comments.get(commentId);
        return stored == null ? null : new CommentImpl(stored);
    }

    public Comment create(Issue issue, ApplicationUser author, String body, boolean dispatchEvent)
    {
        return create(issue, author, body, null, null, new Date(), dispatchEvent);
    }

    public Comment create(Issue issue, ApplicationUser author, String body, String groupLevel, Long roleLevelId, Date created, boolean dispatchEvent)
    {
        if (issue == null || issue.getId() == null || ComponentAccessor.getIssueManager().getIssueObject(issue.getId()) == null)
        {
            throw new IllegalArgumentException("A comment needs a stored issue");
        }
        if (body == null || body.trim().length() == 0)
        {
            throw new IllegalArgumentException("A comment needs a body");
        }
        CommentImpl comment;
        synchronized (this)
        {
            comment = new CommentImpl(nextId++, issue.getId(), author, body, groupLevel, roleLevelId, created == null ? new Date() : created);
            comments.put(comment.getId(), comment);
        }
        if (dispatchEvent)
        {
            publish(comment, author, EventType.ISSUE_COMMENTED_ID);
        }
        return new CommentImpl(comment);
    }

    public void update(MutableComment comment, boolean dispatchEvent)
    {
        CommentImpl stored;
        synchronized (this)
        {
            if (comment == null || comments.get(comment.getId()) == null)
            {
                throw new IllegalArgumentException("There is no stored comment " + (comment == null ? null : comment.getId()));
            }
            stored = new CommentImpl(comment);
            if (stored.getUpdated() == null)
            {
                stored.setUpdated(new Date());
            }
            comments.put(stored.getId(), stored);
        }
        if (dispatchEvent)
        {
            publish(stored, stored.getUpdateAuthorApplicationUser(), EventType.ISSUE_COMMENT_EDITED_ID);
        }
    }

    public void delete(Comment comment)
    {
        CommentImpl removed;
        synchronized (this)
        {
            removed = comment == null ? null : comments.remove(comment.getId());
        }
        if (removed == null)
        {
            throw new IllegalArgumentException("There is no stored comment " + (comment == null ? null : comment.getId()));
        }
        publish(removed, ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), EventType.ISSUE_COMMENT_DELETED_ID);
    }

    public synchronized int deleteCommentsForIssue(Issue issue)
    {
        int removed = 0;
        for (Iterator<CommentImpl> it = comments.values().iterator(); it.hasNext(); )
        {
            if (it.next().getIssueId().equals(issue.getId()))
            {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    private static void publish(CommentImpl comment, ApplicationUser user, Long eventTypeId)
    {
        Issue issue = comment.getIssue();
        if (issue != null)
        {
            ComponentAccessor.getComponent(EventPublisher.class).publish(
                    new IssueEvent(issue, user, new CommentImpl(comment), null, eventTypeId, true));
        }
    }
}
