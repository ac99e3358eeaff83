package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;

import java.util.List;

/* Stand-in of Jira for MiniWiki: the renderers that turn field text into HTML. */
public interface RendererManager
{
    List<JiraRendererPlugin> getAllActiveRenderers();

    /** The renderer of that type; the plain text renderer for an unknown or missing type. */
    JiraRendererPlugin getRendererForType(String rendererType);

    /** The issue's value of the layout item's field, rendered with the item's renderer. */
    String getRenderedContent(FieldLayoutItem fieldLayoutItem, Issue issue);

    String getRenderedContent(String rendererType, String value, IssueRenderContext renderContext);
}
