package com.atlassian.jira.issue.fields.renderer;

import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;

/* Stand-in of Jira for MiniWiki: turns a field's text into HTML. */
public interface JiraRendererPlugin
{
    String render(String value, IssueRenderContext context);

    String getRendererType();

    JiraRendererModuleDescriptor getDescriptor();
}
