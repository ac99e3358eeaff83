/*
 * Holds the attachment's data in final fields given to the constructor, where Jira's Attachment is
 * built from a database row.
 */
package com.atlassian.jira.issue.attachment;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;

/* Stand-in of Jira for MiniWiki: a file attached to an issue (its content is a file, see AttachmentUtils). */
public class Attachment
{
    private final Long id;
    private final Long issueId;
    private final String filename;
    private final String mimetype;
    private final Long filesize;
    private final Timestamp created;
    private final String authorKey;

    public Attachment(Long id, Long issueId, String filename, String mimetype, Long filesize, Timestamp created, String authorKey)
    {
        this.id = id;
        this.issueId = issueId;
        this.filename = filename;
        this.mimetype = mimetype;
        this.filesize = filesize;
        this.created = created;
        this.authorKey = authorKey;
    }

    public Long getId()
    {
        return id;
    }

    public Long getIssueId()
    {
        return issueId;
    }

    public Issue getIssue()
    {
        return ComponentAccessor.getIssueManager().getIssueObject(issueId);
    }

    public String getFilename()
    {
        return filename;
    }

    public String getMimetype()
    {
        return mimetype;
    }

    public Long getFilesize()
    {
        return filesize;
    }

    public Timestamp getCreated()
    {
        return created;
    }

    public String getAuthorKey()
    {
        return authorKey;
    }

    public ApplicationUser getAuthorObject()
    {
        return authorKey == null ? null : ComponentAccessor.getUserManager().getUserByKey(authorKey);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Attachment && id != null && id.equals(((Attachment) o).id);
    }

    @Override
    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString()
    {
        return filename + " (" + id + ")";
    }
}
