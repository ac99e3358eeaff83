/* Stand-in of Jira for MiniWiki: the in-memory FieldScreenSchemeManager, starting with "Default Screen Scheme" (id 1) that shows the default screen for all operations. */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.component.ComponentAccessor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultFieldScreenSchemeManager implements FieldScreenSchemeManager
{
    private final Map<Long, FieldScreenScheme> schemes = new LinkedHashMap<Long, FieldScreenScheme>();
    private long nextId = 10000;
    private boolean initialised;

    public DefaultFieldScreenSchemeManager()
    {
    }

    private void init()
    {
        synchronized (this)
        {
            if (initialised)
            {
                return;
            }
            initialised = true;
        }
        FieldScreenSchemeImpl scheme = new FieldScreenSchemeImpl(this, null);
        scheme.setId(FieldScreenScheme.DEFAULT_FIELD_SCREEN_SCHEME_ID);
        scheme.setName("Default Screen Scheme");
        scheme.setDescription("Default Screen Scheme");
        synchronized (this)
        {
            schemes.put(scheme.getId(), scheme);
        }
        FieldScreenSchemeItemImpl item = new FieldScreenSchemeItemImpl(this, null, null);
        item.setIssueOperation(null);
        item.setFieldScreen(ComponentAccessor.getFieldScreenManager().getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID));
        scheme.addFieldScreenSchemeItem(item);
    }

    public Collection<FieldScreenScheme> getFieldScreenSchemes()
    {
        init();
        synchronized (this)
        {
            return new ArrayList<FieldScreenScheme>(schemes.values());
        }
    }

    public FieldScreenScheme getFieldScreenScheme(Long id)
    {
        init();
        synchronized (this)
        {
            return schemes.get(id);
        }
    }

    public void createFieldScreenScheme(FieldScreenScheme fieldScreenScheme)
    {
        init();
        synchronized (this)
        {
            if (fieldScreenScheme.getId() == null)
            {
                while (schemes.containsKey(nextId))
                {
                    nextId++;
                }
                fieldScreenScheme.setId(nextId++);
            }
            schemes.put(fieldScreenScheme.getId(), fieldScreenScheme);
        }
    }

    public synchronized void updateFieldScreenScheme(FieldScreenScheme fieldScreenScheme)
    {
        if (fieldScreenScheme.getId() != null)
        {
            schemes.put(fieldScreenScheme.getId(), fieldScreenScheme);
        }
    }

    public synchronized void removeFieldScreenScheme(FieldScreenScheme fieldScreenScheme)
    {
        if (!FieldScreenScheme.DEFAULT_FIELD_SCREEN_SCHEME_ID.equals(fieldScreenScheme.getId()))
        {
            schemes.remove(fieldScreenScheme.getId());
        }
    }
}
