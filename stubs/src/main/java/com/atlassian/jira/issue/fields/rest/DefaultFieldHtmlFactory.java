/*
 * Builds controls only for summary, description and attachment, where Jira builds them for the
 * fields of the issue's edit screen; operationContext, action and retainValues are ignored, and
 * required is fixed (true for summary, false for the others) rather than taken from the layout
 * item.
 */
package com.atlassian.jira.issue.fields.rest;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.OperationContext;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.renderer.text.DefaultTextRenderer;
import com.atlassian.jira.issue.fields.rest.json.beans.FieldHtmlBean;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: edit controls for an issue's summary, description and attachments, for users who may edit it. */
public class DefaultFieldHtmlFactory implements FieldHtmlFactory
{
    public DefaultFieldHtmlFactory()
    {
    }

    public List<FieldHtmlBean> getEditFields(ApplicationUser user, OperationContext operationContext, Object action, Issue issue, boolean retainValues)
    {
        List<FieldHtmlBean> beans = new ArrayList<FieldHtmlBean>();
        if (issue == null || !ComponentAccessor.getIssueManager().isEditable(issue, user))
        {
            return beans;
        }
        FieldLayoutItem summary = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("summary");
        if (summary != null)
        {
            beans.add(new FieldHtmlBean("summary", summary.getOrderableField().getName(), true,
                    "<input type=\"text\" class=\"text long-field\" id=\"summary\" name=\"summary\" value=\""
                            + DefaultTextRenderer.escapeHtml(issue.getSummary()) + "\"/>"));
        }
        FieldLayoutItem description = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("description");
        if (description != null)
        {
            JiraRendererPlugin renderer = ComponentAccessor.getRendererManager().getRendererForType(description.getRendererType());
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("rows", "12");
            params.put("wrap", "virtual");
            beans.add(new FieldHtmlBean("description", description.getOrderableField().getName(), false,
                    renderer.getDescriptor().getEditVM(issue.getDescription(), issue.getKey(), renderer.getRendererType(),
                            "description", "description", params, false)));
        }
        FieldLayoutItem attachment = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("attachment");
        if (attachment != null && ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.CREATE_ATTACHMENTS, issue, user))
        {
            beans.add(new FieldHtmlBean("attachment", attachment.getOrderableField().getName(), false,
                    "<input type=\"file\" class=\"upfile\" id=\"attachment\" name=\"attachment\" multiple=\"multiple\"/>"));
        }
        return beans;
    }
}
