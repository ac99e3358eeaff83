/* Stand-in of Jira for MiniWiki: the plain FieldScreenLayoutItem. */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.OrderableField;

public class FieldScreenLayoutItemImpl implements FieldScreenLayoutItem
{
    private final FieldScreenTab tab;
    private final String fieldId;
    private int position;

    public FieldScreenLayoutItemImpl(FieldScreenTab tab, String fieldId)
    {
        this.tab = tab;
        this.fieldId = fieldId;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public OrderableField getOrderableField()
    {
        return ComponentAccessor.getFieldManager().getOrderableField(fieldId);
    }

    @Override
    public String toString()
    {
        return fieldId;
    }
}
