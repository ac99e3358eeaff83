/* Stand-in of Jira for MiniWiki: the plain FieldScreenScheme. */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.standin.Named;
import com.atlassian.jira.issue.operation.IssueOperation;

import org.ofbiz.core.entity.GenericValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FieldScreenSchemeImpl extends Named implements FieldScreenScheme
{
    private final FieldScreenSchemeManager fieldScreenSchemeManager;
    private final List<FieldScreenSchemeItem> items = new ArrayList<FieldScreenSchemeItem>();

    /** The GenericValue is not used by the stand-in (pass null). */
    public FieldScreenSchemeImpl(FieldScreenSchemeManager fieldScreenSchemeManager, GenericValue genericValue)
    {
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
    }

    public synchronized Collection<FieldScreenSchemeItem> getFieldScreenSchemeItems()
    {
        return new ArrayList<FieldScreenSchemeItem>(items);
    }

    public synchronized FieldScreenSchemeItem getFieldScreenSchemeItem(IssueOperation issueOperation)
    {
        for (FieldScreenSchemeItem item : items)
        {
            if (item.getIssueOperation() == null ? issueOperation == null : item.getIssueOperation().equals(issueOperation))
            {
                return item;
            }
        }
        return null;
    }

    public void addFieldScreenSchemeItem(FieldScreenSchemeItem fieldScreenSchemeItem)
    {
        if (id == null)
        {
            store();
        }
        synchronized (this)
        {
            removeFieldScreenSchemeItem(fieldScreenSchemeItem.getIssueOperation());
            fieldScreenSchemeItem.setFieldScreenScheme(this);
            items.add(fieldScreenSchemeItem);
        }
    }

    public synchronized void removeFieldScreenSchemeItem(IssueOperation issueOperation)
    {
        FieldScreenSchemeItem item = getFieldScreenSchemeItem(issueOperation);
        if (item != null)
        {
            items.remove(item);
        }
    }

    public synchronized FieldScreen getFieldScreen(IssueOperation issueOperation)
    {
        FieldScreenSchemeItem item = getFieldScreenSchemeItem(issueOperation);
        if (item == null)
        {
            item = getFieldScreenSchemeItem(null);
        }
        return item == null ? null : item.getFieldScreen();
    }

    public void store()
    {
        if (id == null || fieldScreenSchemeManager.getFieldScreenScheme(id) == null)
        {
            fieldScreenSchemeManager.createFieldScreenScheme(this);
        }
        else
        {
            fieldScreenSchemeManager.updateFieldScreenScheme(this);
        }
    }

    public void remove()
    {
        if (id != null)
        {
            fieldScreenSchemeManager.removeFieldScreenScheme(this);
        }
    }
}
