package com.atlassian.jira.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.attachment.Attachment;

import java.io.File;

/* Stand-in of Jira for MiniWiki: the file of an attachment: <attachment path>/<issue id>/<attachment id>. */
public class AttachmentUtils
{
    public static File getAttachmentFile(Attachment attachment) throws DataAccessException
    {
        if (attachment == null || attachment.getId() == null || attachment.getIssueId() == null)
        {
            throw new DataAccessException("No stored attachment given: " + attachment);
        }
        // Unlike Jira, which files attachments under project and issue-key folders, this stub uses
        // only the issue id.
        return new File(getAttachmentDirectory(attachment.getIssueId()), attachment.getId().toString());
    }

    /** The folder of an issue's attachments (created when missing). */
    public static File getAttachmentDirectory(Long issueId)
    {
        File folder = new File(ComponentAccessor.getAttachmentPathManager().getAttachmentPath(), issueId.toString());
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            throw new DataAccessException("Cannot create the attachment folder " + folder);
        }
        return folder;
    }

    /** The folder of the attachment thumbnails (created when missing). */
    public static File getThumbnailDirectory()
    {
        File folder = new File(ComponentAccessor.getAttachmentPathManager().getAttachmentPath(), "thumbs");
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            throw new DataAccessException("Cannot create the thumbnail folder " + folder);
        }
        return folder;
    }
}
