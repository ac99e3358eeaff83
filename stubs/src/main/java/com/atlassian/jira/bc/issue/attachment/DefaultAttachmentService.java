package com.atlassian.jira.bc.issue.attachment;

/* Stand-in of Jira for MiniWiki: the attachment service the plug-in gets injected. */
public class DefaultAttachmentService implements AttachmentService
{
    public DefaultAttachmentService()
    {
    }
}
