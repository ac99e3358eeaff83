/* Stand-in of Jira for MiniWiki: how a field layout shows one field (required, hidden, renderer, description). */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

public interface FieldLayoutItem
{
    OrderableField getOrderableField();

    String getFieldDescription();

    boolean isHidden();

    boolean isRequired();

    /** e.g. "atlassian-wiki-renderer" or "jira-text-renderer". */
    String getRendererType();

    FieldLayout getFieldLayout();
}
