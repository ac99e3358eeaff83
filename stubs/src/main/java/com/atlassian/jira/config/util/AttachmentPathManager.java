package com.atlassian.jira.config.util;

/* Stand-in of Jira for MiniWiki: where the attachment files are kept. */
public interface AttachmentPathManager
{
    String getAttachmentPath();
}
