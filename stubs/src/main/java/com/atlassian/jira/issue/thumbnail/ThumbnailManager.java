package com.atlassian.jira.issue.thumbnail;

import com.atlassian.core.util.thumbnail.Thumbnail;
import com.atlassian.jira.issue.attachment.Attachment;

/* Stand-in of Jira for MiniWiki: thumbnails of image attachments. */
public interface ThumbnailManager
{
    /** The attachment's thumbnail (made on first use), or null when the attachment is not an image. */
    Thumbnail getThumbnail(Attachment attachment);

    ThumbnailedImage toThumbnailedImage(Thumbnail thumbnail);
}
