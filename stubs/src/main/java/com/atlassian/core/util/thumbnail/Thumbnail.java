package com.atlassian.core.util.thumbnail;

/* Stand-in of Jira for MiniWiki: a thumbnail image made for an attachment. */
public class Thumbnail
{
    private final int height;
    private final int width;
    private final String filename;
    private final long attachmentId;
    private final String mimeType;

    public Thumbnail(int height, int width, String filename, long attachmentId, String mimeType)
    {
        this.height = height;
        this.width = width;
        this.filename = filename;
        this.attachmentId = attachmentId;
        this.mimeType = mimeType;
    }

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public String getFilename()
    {
        return filename;
    }

    public long getAttachmentId()
    {
        return attachmentId;
    }

    public String getMimeType()
    {
        return mimeType;
    }
}
