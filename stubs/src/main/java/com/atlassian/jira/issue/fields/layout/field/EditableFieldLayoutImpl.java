/* Stand-in of Jira for MiniWiki: the field layout (editable and as stored). */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.standin.Named;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.OrderableField;

import org.ofbiz.core.entity.GenericValue;

import java.util.ArrayList;
import java.util.List;

public class EditableFieldLayoutImpl extends Named implements EditableFieldLayout
{
    private boolean defaultLayout;
    private final List<FieldLayoutItem> items = new ArrayList<FieldLayoutItem>();

    /** The GenericValue is not used by the stand-in (pass null); items may be null. */
    public EditableFieldLayoutImpl(GenericValue genericValue, List<FieldLayoutItem> items)
    {
        if (items != null)
        {
            for (FieldLayoutItem item : items)
            {
                if (item != null && item.getOrderableField() != null)
                {
                    put(item);
                }
            }
        }
    }

    /** A copy of the layout, with the same id. */
    public EditableFieldLayoutImpl copy()
    {
        EditableFieldLayoutImpl copy = new EditableFieldLayoutImpl(null, getFieldLayoutItems());
        copy.id = id;
        copy.name = name;
        copy.description = description;
        copy.defaultLayout = defaultLayout;
        return copy;
    }

    public boolean isDefault()
    {
        return defaultLayout;
    }

    public void setDefault(boolean defaultLayout)
    {
        this.defaultLayout = defaultLayout;
    }

    public synchronized List<FieldLayoutItem> getFieldLayoutItems()
    {
        return new ArrayList<FieldLayoutItem>(items);
    }

    public synchronized FieldLayoutItem getFieldLayoutItem(OrderableField orderableField)
    {
        if (orderableField == null)
        {
            return null;
        }
        for (FieldLayoutItem item : items)
        {
            if (item.getOrderableField().getId().equals(orderableField.getId()))
            {
                return item;
            }
        }
        return new FieldLayoutItemImpl.Builder().setOrderableField(orderableField).setFieldDescription("")
                .setRequired(FieldLayoutItemImpl.defaultRequired(orderableField)).setFieldLayout(this).build();
    }

    public FieldLayoutItem getFieldLayoutItem(String fieldId)
    {
        return getFieldLayoutItem(ComponentAccessor.getFieldManager().getOrderableField(fieldId));
    }

    private synchronized void put(FieldLayoutItem item)
    {
        FieldLayoutItem own = new FieldLayoutItemImpl.Builder(item).setFieldLayout(this).build();
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).getOrderableField().getId().equals(item.getOrderableField().getId()))
            {
                items.set(i, own);
                return;
            }
        }
        items.add(own);
    }

    private FieldLayoutItemImpl.Builder change(FieldLayoutItem item)
    {
        return new FieldLayoutItemImpl.Builder(getFieldLayoutItem(item.getOrderableField()));
    }

    public void makeRequired(FieldLayoutItem item)
    {
        put(change(item).setRequired(true).setHidden(false).build());
    }

    public void setDescription(FieldLayoutItem item, String description)
    {
        put(change(item).setFieldDescription(description).build());
    }
}
