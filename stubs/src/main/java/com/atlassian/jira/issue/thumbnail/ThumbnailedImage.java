package com.atlassian.jira.issue.thumbnail;

/* Stand-in of Jira for MiniWiki: a thumbnail as the web pages show it (with the URL of its image). */
public interface ThumbnailedImage
{
    long getAttachmentId();

    String getFilename();

    String getMimeType();

    String getImageURL();

    int getHeight();

    int getWidth();
}
