package com.atlassian.jira.bc.issue.attachment;

/* Stand-in of Jira for MiniWiki: the attachment service; the plug-in only has it injected (work goes through AttachmentManager). */
public interface AttachmentService
{
}
