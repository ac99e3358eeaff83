/* Stand-in of Jira for MiniWiki: the plain FieldScreen. */
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.List;

public class FieldScreenImpl implements FieldScreen
{
    private final FieldScreenManager fieldScreenManager;
    private Long id;
    private String name;
    private String description;
    private final List<FieldScreenTab> tabs = new ArrayList<FieldScreenTab>();

    public FieldScreenImpl(FieldScreenManager fieldScreenManager)
    {
        this.fieldScreenManager = fieldScreenManager;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public synchronized List<FieldScreenTab> getTabs()
    {
        return new ArrayList<FieldScreenTab>(tabs);
    }

    public synchronized FieldScreenTab getTab(int tabPosition)
    {
        return tabs.get(tabPosition);
    }

    public synchronized FieldScreenTab addTab(String tabName)
    {
        FieldScreenTabImpl tab = new FieldScreenTabImpl(this);
        tab.setName(tabName);
        tabs.add(tab);
        renumber();
        return tab;
    }

    public synchronized void removeTab(int tabPosition)
    {
        tabs.remove(tabPosition);
        renumber();
    }

    private void renumber()
    {
        for (int i = 0; i < tabs.size(); i++)
        {
            ((FieldScreenTabImpl) tabs.get(i)).setPosition(i);
        }
    }

    public synchronized boolean containsField(String fieldId)
    {
        for (FieldScreenTab tab : tabs)
        {
            if (tab.isContainsField(fieldId))
            {
                return true;
            }
        }
        return false;
    }

    public synchronized void removeFieldScreenLayoutItem(String fieldId)
    {
        for (FieldScreenTab tab : tabs)
        {
            tab.removeFieldScreenLayoutItem(fieldId);
        }
    }

    public void store()
    {
        if (id == null || fieldScreenManager.getFieldScreen(id) == null)
        {
            fieldScreenManager.createFieldScreen(this);
        }
        else
        {
            fieldScreenManager.updateFieldScreen(this);
        }
    }

    public void remove()
    {
        if (id != null)
        {
            fieldScreenManager.removeFieldScreen(id);
        }
    }

    @Override
    public String toString()
    {
        return name;
    }
}
