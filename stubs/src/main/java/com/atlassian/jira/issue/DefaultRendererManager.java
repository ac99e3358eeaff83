package com.atlassian.jira.issue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.renderer.text.DefaultTextRenderer;
import com.atlassian.jira.issue.fields.renderer.wiki.AtlassianWikiRenderer;

import java.util.ArrayList;
import java.util.List;

/* Stand-in of Jira for MiniWiki: knows the wiki renderer and the plain text renderer. */
public class DefaultRendererManager implements RendererManager
{
    private final List<JiraRendererPlugin> renderers = new ArrayList<JiraRendererPlugin>();

    public DefaultRendererManager()
    {
        renderers.add(new AtlassianWikiRenderer());
        renderers.add(new DefaultTextRenderer());
    }

    /**
     * A fixed pair of renderers here, while Jira lists the renderers provided by its enabled
     * plugin modules.
     */
    public List<JiraRendererPlugin> getAllActiveRenderers()
    {
        return new ArrayList<JiraRendererPlugin>(renderers);
    }

    public JiraRendererPlugin getRendererForType(String rendererType)
    {
        JiraRendererPlugin fallback = null;
        for (JiraRendererPlugin renderer : renderers)
        {
            if (renderer.getRendererType().equals(rendererType))
            {
                return renderer;
            }
            if (renderer.getRendererType().equals(DefaultTextRenderer.RENDERER_TYPE))
            {
                fallback = renderer;
            }
        }
        return fallback;
    }

    public String getRenderedContent(FieldLayoutItem fieldLayoutItem, Issue issue)
    {
        String fieldId = fieldLayoutItem.getOrderableField().getId();
        return getRenderedContent(fieldLayoutItem.getRendererType(), fieldValue(fieldId, issue), issue.getIssueRenderContext());
    }

    public String getRenderedContent(String rendererType, String value, IssueRenderContext renderContext)
    {
        return getRendererForType(rendererType).render(value, renderContext);
    }

    private static String fieldValue(String fieldId, Issue issue)
    {
        if ("description".equals(fieldId))
        {
            return issue.getDescription();
        }
        if ("summary".equals(fieldId))
        {
            return issue.getSummary();
        }
        CustomField customField = ComponentAccessor.getCustomFieldManager().getCustomFieldObject(fieldId);
        if (customField != null)
        {
            Object value = issue.getCustomFieldValue(customField);
            return value == null ? null : value.toString();
        }
        // Any system field other than summary and description, such as environment, gives null
        // here, while Jira reads the value of any renderable field from the issue.
        return null;
    }
}
