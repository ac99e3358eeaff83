/*
 * Wiki markup such as *bold*, headings or links comes out as literal escaped text, and the render
 * context is ignored. Jira's wiki renderer turns that markup into HTML.
 */
package com.atlassian.jira.issue.fields.renderer.wiki;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.renderer.text.DefaultTextRenderer;
import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;

/** Stand-in of Jira for MiniWiki: "atlassian-wiki-renderer" reduced to escaped text in paragraphs and line breaks. */
public class AtlassianWikiRenderer implements JiraRendererPlugin
{
    public static final String RENDERER_TYPE = "atlassian-wiki-renderer";

    private final JiraRendererModuleDescriptor descriptor = new JiraRendererModuleDescriptor(this, "Wiki Style Renderer");

    public String render(String value, IssueRenderContext context)
    {
        if (value == null)
        {
            return "";
        }
        StringBuilder html = new StringBuilder();
        for (String paragraph : value.replace("\r\n", "\n").split("\n[ \t]*\n"))
        {
            String text = paragraph.trim();
            if (text.length() > 0)
            {
                html.append(html.length() == 0 ? "" : "\n");
                html.append("<p>").append(DefaultTextRenderer.escapeHtml(text).replace("\n", "<br/>\n")).append("</p>");
            }
        }
        return html.toString();
    }

    public String getRendererType()
    {
        return RENDERER_TYPE;
    }

    public JiraRendererModuleDescriptor getDescriptor()
    {
        return descriptor;
    }
}
