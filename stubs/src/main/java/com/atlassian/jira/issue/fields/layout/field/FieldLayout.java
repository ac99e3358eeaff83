/* Stand-in of Jira for MiniWiki: a field configuration: how each field is shown (required, hidden, renderer). */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.fields.OrderableField;

import java.util.List;

public interface FieldLayout
{
    Long getId();

    String getName();

    String getDescription();

    boolean isDefault();

    /** The items set explicitly in this layout. */
    List<FieldLayoutItem> getFieldLayoutItems();

    /** The item of the field; a field not set explicitly gets Jira's default item. */
    FieldLayoutItem getFieldLayoutItem(OrderableField orderableField);

    /** The item of the field with that id, null if there is no such field. */
    FieldLayoutItem getFieldLayoutItem(String fieldId);
}
