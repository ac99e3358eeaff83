/*
 * Renders plain text as HTML: a null value gives an empty string, CRLF becomes LF, the five
 * HTML-special characters are escaped, and each line break gets a <br/>.
 */
package com.atlassian.jira.issue.fields.renderer.text;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;

/* Stand-in of Jira for MiniWiki: the plain text renderer "jira-text-renderer": escapes HTML, keeps line breaks. */
public class DefaultTextRenderer implements JiraRendererPlugin
{
    public static final String RENDERER_TYPE = "jira-text-renderer";

    private final JiraRendererModuleDescriptor descriptor = new JiraRendererModuleDescriptor(this, "Default Text Renderer");

    public String render(String value, IssueRenderContext context)
    {
        if (value == null)
        {
            return "";
        }
        return escapeHtml(value.replace("\r\n", "\n")).replace("\n", "<br/>\n");
    }

    public String getRendererType()
    {
        return RENDERER_TYPE;
    }

    public JiraRendererModuleDescriptor getDescriptor()
    {
        return descriptor;
    }

    public static String escapeHtml(String text)
    {
        if (text == null)
        {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
