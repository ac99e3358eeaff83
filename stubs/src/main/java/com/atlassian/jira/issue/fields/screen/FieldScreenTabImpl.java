/* Stand-in of Jira for MiniWiki: the plain FieldScreenTab. */
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.List;

public class FieldScreenTabImpl implements FieldScreenTab
{
    private final FieldScreen fieldScreen;
    private String name;
    private int position;
    private final List<FieldScreenLayoutItem> items = new ArrayList<FieldScreenLayoutItem>();

    public FieldScreenTabImpl(FieldScreen fieldScreen)
    {
        this.fieldScreen = fieldScreen;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public FieldScreen getFieldScreen()
    {
        return fieldScreen;
    }

    public synchronized List<FieldScreenLayoutItem> getFieldScreenLayoutItems()
    {
        return new ArrayList<FieldScreenLayoutItem>(items);
    }

    public synchronized FieldScreenLayoutItem getFieldScreenLayoutItem(String fieldId)
    {
        for (FieldScreenLayoutItem item : items)
        {
            if (item.getFieldId().equals(fieldId))
            {
                return item;
            }
        }
        return null;
    }

    public boolean isContainsField(String fieldId)
    {
        return getFieldScreenLayoutItem(fieldId) != null;
    }

    public FieldScreenLayoutItem addFieldScreenLayoutItem(String fieldId)
    {
        return addFieldScreenLayoutItem(fieldId, null);
    }

    public synchronized FieldScreenLayoutItem addFieldScreenLayoutItem(String fieldId, Integer position)
    {
        FieldScreenLayoutItem existing = getFieldScreenLayoutItem(fieldId);
        if (existing != null)
        {
            return existing;
        }
        FieldScreenLayoutItemImpl item = new FieldScreenLayoutItemImpl(this, fieldId);
        int at = position == null ? items.size() : Math.max(0, Math.min(position.intValue(), items.size()));
        items.add(at, item);
        renumber();
        return item;
    }

    public synchronized void removeFieldScreenLayoutItem(String fieldId)
    {
        FieldScreenLayoutItem item = getFieldScreenLayoutItem(fieldId);
        if (item != null)
        {
            items.remove(item);
            renumber();
        }
    }

    private void renumber()
    {
        for (int i = 0; i < items.size(); i++)
        {
            ((FieldScreenLayoutItemImpl) items.get(i)).setPosition(i);
        }
    }

    public void store()
    {
        fieldScreen.store();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
