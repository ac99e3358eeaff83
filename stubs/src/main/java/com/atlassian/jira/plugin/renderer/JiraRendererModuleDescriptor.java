package com.atlassian.jira.plugin.renderer;

import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.renderer.text.DefaultTextRenderer;

import java.util.Map;

/* Stand-in of Jira for MiniWiki: the descriptor of a renderer; gives the HTML of its edit control. */
public class JiraRendererModuleDescriptor
{
    private final JiraRendererPlugin renderer;
    private final String name;

    public JiraRendererModuleDescriptor(JiraRendererPlugin renderer, String name)
    {
        this.renderer = renderer;
        this.name = name;
    }

    public String getKey()
    {
        return renderer.getRendererType();
    }

    public String getName()
    {
        return name;
    }

    /** The edit control for a field: a textarea holding the (escaped) text, or a text input when singleLine. */
    public String getEditVM(String value, String issueKey, String rendererType, String fieldId, String fieldName, Map<?, ?> params, boolean singleLine)
    {
        // Builds the edit control's HTML in code, whereas Jira renders the descriptor's edit
        // Velocity template; here params other than mentionable, rows, cols, wrap and data- keys
        // are dropped.
        String text = DefaultTextRenderer.escapeHtml(value == null ? "" : value);
        StringBuilder attributes = new StringBuilder();
        attributes.append(" id=\"").append(DefaultTextRenderer.escapeHtml(fieldId)).append('"');
        attributes.append(" name=\"").append(DefaultTextRenderer.escapeHtml(fieldName)).append('"');
        attributes.append(" data-renderer-type=\"").append(DefaultTextRenderer.escapeHtml(rendererType)).append('"');
        if (issueKey != null)
        {
            attributes.append(" data-issuekey=\"").append(DefaultTextRenderer.escapeHtml(issueKey)).append('"');
        }
        String cssClass = singleLine ? "text long-field" : "textarea long-field wiki-textfield";
        if (params != null)
        {
            for (Map.Entry<?, ?> e : params.entrySet())
            {
                String key = String.valueOf(e.getKey());
                Object param = e.getValue();
                if ("mentionable".equals(key) && Boolean.TRUE.equals(param))
                {
                    cssClass += " mentionable";
                }
                else if ((key.equals("rows") || key.equals("cols") || key.equals("wrap") || key.startsWith("data-"))
                        && !key.equals("data-issuekey") && param != null)
                {
                    attributes.append(' ').append(DefaultTextRenderer.escapeHtml(key)).append("=\"")
                            .append(DefaultTextRenderer.escapeHtml(param.toString())).append('"');
                }
            }
        }
        if (singleLine)
        {
            return "<input type=\"text\" class=\"" + cssClass + "\"" + attributes + " value=\"" + text + "\"/>";
        }
        return "<textarea class=\"" + cssClass + "\"" + attributes + ">" + text + "</textarea>";
    }
}
