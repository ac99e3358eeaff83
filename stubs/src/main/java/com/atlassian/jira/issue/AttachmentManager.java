package com.atlassian.jira.issue;

import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.List;

/* Stand-in of Jira for MiniWiki: the issues' attachments. */
public interface AttachmentManager
{
    /** The issue's attachments, oldest first. */
    List<Attachment> getAttachments(Issue issue);

    /** The attachment with this id, or null. */
    Attachment getAttachment(Long id);

    /** Forgets the attachment and removes its file (and thumbnail). */
    void deleteAttachment(Attachment attachment) throws RemoveException;

    /** Copies the issue's attachments (files too) to the issue with the key newIssueKey. */
    ErrorCollection copyAttachments(Issue issue, ApplicationUser author, String newIssueKey);
}
