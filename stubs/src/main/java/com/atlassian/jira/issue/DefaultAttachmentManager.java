package com.atlassian.jira.issue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.thumbnail.DefaultThumbnailManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.AttachmentUtils;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/* Stand-in of Jira for MiniWiki: attachment records in memory, their content as files in the attachment folder. */
public class DefaultAttachmentManager implements AttachmentManager
{
    /**
     * Attachment records live only in this map and are lost on restart, unlike Jira, which keeps
     * them in its database; only the files stay on disk.
     */
    private final Map<Long, Attachment> attachments = new TreeMap<Long, Attachment>();
    private long nextId = 10000;

    public DefaultAttachmentManager()
    {
    }

    public synchronized List<Attachment> getAttachments(Issue issue)
    {
        List<Attachment> found = new ArrayList<Attachment>();
        if (issue != null && issue.getId() != null)
        {
            for (Attachment attachment : attachments.values())
            {
                if (issue.getId().equals(attachment.getIssueId()))
                {
                    found.add(attachment);
                }
            }
        }
        return found;
    }

    public synchronized Attachment getAttachment(Long id)
    {
        return id == null ? null : attachments.get(id);
    }

    /** Stand-in extra: stores a new attachment of the issue with the given content. */
    public Attachment addAttachment(Issue issue, ApplicationUser author, String filename, String mimetype, byte[] content, Date created)
    {
        if (issue == null || issue.getId() == null)
        {
            throw new IllegalArgumentException("The attachment needs a stored issue");
        }
        if (filename == null || filename.trim().length() == 0)
        {
            throw new IllegalArgumentException("The attachment needs a file name");
        }
        if (mimetype == null)
        {
            mimetype = URLConnection.guessContentTypeFromName(filename);
            if (mimetype == null)
            {
                mimetype = "application/octet-stream";
            }
        }
        Timestamp when = new Timestamp(created == null ? System.currentTimeMillis() : created.getTime());
        Attachment attachment;
        synchronized (this)
        {
            attachment = new Attachment(nextId++, issue.getId(), filename, mimetype, Long.valueOf(content.length), when,
                    author == null ? null : author.getKey());
            attachments.put(attachment.getId(), attachment);
        }
        File file = AttachmentUtils.getAttachmentFile(attachment);
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                out.write(content);
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            synchronized (this)
            {
                attachments.remove(attachment.getId());
            }
            throw new IllegalStateException("Cannot write the attachment file " + file, e);
        }
        return attachment;
    }

    public void deleteAttachment(Attachment attachment) throws RemoveException
    {
        if (attachment == null)
        {
            throw new RemoveException("No attachment given");
        }
        synchronized (this)
        {
            if (attachments.remove(attachment.getId()) == null)
            {
                throw new RemoveException("There is no attachment with id " + attachment.getId());
            }
        }
        File file = AttachmentUtils.getAttachmentFile(attachment);
        if (file.exists() && !file.delete())
        {
            throw new RemoveException("Cannot delete the attachment file " + file);
        }
        File thumbnail = DefaultThumbnailManager.thumbnailFile(attachment);
        if (thumbnail.exists())
        {
            thumbnail.delete();
        }
    }

    public ErrorCollection copyAttachments(Issue issue, ApplicationUser author, String newIssueKey)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        Issue target = ComponentAccessor.getIssueManager().getIssueObject(newIssueKey);
        if (target == null)
        {
            errors.addErrorMessage("There is no issue " + newIssueKey);
            return errors;
        }
        for (Attachment attachment : getAttachments(issue))
        {
            ApplicationUser originalAuthor = attachment.getAuthorObject();
            try
            {
                byte[] content = Files.readAllBytes(AttachmentUtils.getAttachmentFile(attachment).toPath());
                addAttachment(target, originalAuthor != null ? originalAuthor : author, attachment.getFilename(),
                        attachment.getMimetype(), content, attachment.getCreated());
            }
            catch (IOException e)
            {
                errors.addErrorMessage("Cannot copy the attachment " + attachment.getFilename() + ": " + e.getMessage());
            }
        }
        return errors;
    }
}
