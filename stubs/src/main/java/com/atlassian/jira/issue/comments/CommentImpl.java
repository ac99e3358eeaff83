/*
 * Holds the issue only by its id and looks it up through the IssueManager on each getIssue call,
 * while Jira's CommentImpl keeps the Issue it was built with.
 */
package com.atlassian.jira.issue.comments;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Date;

/* Stand-in of Jira for MiniWiki: the comment record; the CommentManager hands out copies of it. */
public class CommentImpl implements MutableComment
{
    private final Long id;
    private final Long issueId;
    private final ApplicationUser author;
    private final Date created;
    private final String groupLevel;
    private final Long roleLevelId;
    private String body;
    private ApplicationUser updateAuthor;
    private Date updated;

    public CommentImpl(Long id, Long issueId, ApplicationUser author, String body, String groupLevel, Long roleLevelId, Date created)
    {
        this.id = id;
        this.issueId = issueId;
        this.author = author;
        this.body = body;
        this.groupLevel = groupLevel;
        this.roleLevelId = roleLevelId;
        this.created = created;
        this.updateAuthor = author;
        this.updated = created;
    }

    public CommentImpl(Comment other)
    {
        this(other.getId(), other instanceof CommentImpl ? ((CommentImpl) other).issueId : other.getIssue().getId(),
                other.getAuthorApplicationUser(), other.getBody(), other.getGroupLevel(), other.getRoleLevelId(), other.getCreated());
        this.updateAuthor = other.getUpdateAuthorApplicationUser();
        this.updated = other.getUpdated();
    }

    public Long getId()
    {
        return id;
    }

    public Long getIssueId()
    {
        return issueId;
    }

    public String getBody()
    {
        return body;
    }

    public ApplicationUser getAuthorApplicationUser()
    {
        return author;
    }

    public String getAuthorKey()
    {
        return author == null ? null : author.getKey();
    }

    public String getAuthorFullName()
    {
        return author == null ? null : author.getDisplayName();
    }

    public String getGroupLevel()
    {
        return groupLevel;
    }

    public Long getRoleLevelId()
    {
        return roleLevelId;
    }

    public ApplicationUser getUpdateAuthorApplicationUser()
    {
        return updateAuthor;
    }

    public Date getCreated()
    {
        return created;
    }

    public Date getUpdated()
    {
        return updated;
    }

    public Issue getIssue()
    {
        return ComponentAccessor.getIssueManager().getIssueObject(issueId);
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public void setUpdated(Date updated)
    {
        this.updated = updated;
    }

    public void setUpdateAuthor(ApplicationUser updateAuthor)
    {
        this.updateAuthor = updateAuthor;
    }
}
