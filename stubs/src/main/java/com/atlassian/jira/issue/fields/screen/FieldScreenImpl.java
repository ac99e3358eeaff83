/* Stand-in of Jira for MiniWiki: the plain FieldScreen. */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.standin.Named;
import java.util.ArrayList;
import java.util.List;

public class FieldScreenImpl extends Named implements FieldScreen
{
    private final FieldScreenManager fieldScreenManager;
    private final List<FieldScreenTab> tabs = new ArrayList<FieldScreenTab>();

    public FieldScreenImpl(FieldScreenManager fieldScreenManager)
    {
        this.fieldScreenManager = fieldScreenManager;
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
}
