/* Stand-in of Jira for MiniWiki: the in-memory FieldLayoutManager, starting with the default field layout. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.OrderableField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultFieldLayoutManager implements FieldLayoutManager
{
    public static final Long DEFAULT_LAYOUT_ID = 1L;

    /**
     * Layouts, schemes and project associations are kept only in these maps and are lost with the
     * manager. Jira stores them in its database.
     */
    private final Map<Long, EditableFieldLayoutImpl> layouts = new LinkedHashMap<Long, EditableFieldLayoutImpl>();
    private final Map<Long, FieldLayoutScheme> schemes = new LinkedHashMap<Long, FieldLayoutScheme>();
    /** project id -> field layout scheme id */
    private final Map<Long, Long> associations = new HashMap<Long, Long>();
    private long nextLayoutId = 10000;
    private long nextSchemeId = 10000;

    public DefaultFieldLayoutManager()
    {
    }

    private synchronized EditableFieldLayoutImpl defaultLayout()
    {
        EditableFieldLayoutImpl layout = layouts.get(DEFAULT_LAYOUT_ID);
        if (layout == null)
        {
            List<FieldLayoutItem> items = new ArrayList<FieldLayoutItem>();
            for (OrderableField field : ComponentAccessor.getFieldManager().getOrderableFields())
            {
                items.add(new FieldLayoutItemImpl.Builder().setOrderableField(field).setFieldDescription("")
                        .setRequired(FieldLayoutItemImpl.defaultRequired(field)).build());
            }
            layout = new EditableFieldLayoutImpl(null, items);
            layout.setId(DEFAULT_LAYOUT_ID);
            layout.setName("Default Field Configuration");
            layout.setDescription("The default field configuration");
            layout.setDefault(true);
            layouts.put(DEFAULT_LAYOUT_ID, layout);
        }
        return layout;
    }

    public FieldLayout getFieldLayout()
    {
        return defaultLayout();
    }

    public FieldLayout getFieldLayout(Issue issue)
    {
        return getFieldLayout(issue.getProjectId(), issue.getIssueTypeId());
    }

    public synchronized FieldLayout getFieldLayout(Long projectId, String issueTypeId)
    {
        Long schemeId = associations.get(projectId);
        FieldLayoutScheme scheme = schemeId == null ? null : schemes.get(schemeId);
        Long layoutId = scheme == null ? null : scheme.getFieldLayoutId(issueTypeId);
        EditableFieldLayoutImpl layout = layoutId == null ? null : layouts.get(layoutId);
        return layout != null ? layout : defaultLayout();
    }

    public synchronized EditableFieldLayout getEditableFieldLayout(Long id)
    {
        EditableFieldLayoutImpl layout = id == null ? null : layouts.get(id);
        return layout != null ? layout.copy() : (id == null ? defaultLayout().copy() : null);
    }

    public synchronized List<EditableFieldLayout> getEditableFieldLayouts()
    {
        defaultLayout();
        List<EditableFieldLayout> result = new ArrayList<EditableFieldLayout>();
        for (EditableFieldLayoutImpl layout : layouts.values())
        {
            result.add(layout.copy());
        }
        return result;
    }

    public void storeEditableFieldLayout(EditableFieldLayout editableFieldLayout)
    {
        storeAndReturnEditableFieldLayout(editableFieldLayout);
    }

    public synchronized EditableFieldLayout storeAndReturnEditableFieldLayout(EditableFieldLayout editableFieldLayout)
    {
        defaultLayout();
        EditableFieldLayoutImpl stored = new EditableFieldLayoutImpl(null, editableFieldLayout.getFieldLayoutItems());
        Long id = editableFieldLayout.getId() != null ? editableFieldLayout.getId() : Long.valueOf(nextLayoutId++);
        stored.setId(id);
        stored.setName(editableFieldLayout.getName());
        stored.setDescription(editableFieldLayout.getDescription());
        stored.setDefault(DEFAULT_LAYOUT_ID.equals(id));
        layouts.put(id, stored);
        return stored.copy();
    }

    public synchronized List<FieldLayoutScheme> getFieldLayoutSchemes()
    {
        return new ArrayList<FieldLayoutScheme>(schemes.values());
    }

    public synchronized FieldLayoutScheme createFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme)
    {
        FieldLayoutScheme scheme = fieldLayoutScheme;
        if (!(scheme instanceof FieldLayoutSchemeImpl))
        {
            FieldLayoutSchemeImpl copy = new FieldLayoutSchemeImpl(this, null);
            copy.setName(scheme.getName());
            copy.setDescription(scheme.getDescription());
            for (FieldLayoutSchemeEntity entity : scheme.getEntities())
            {
                copy.addEntity(entity);
            }
            scheme = copy;
        }
        Long id = Long.valueOf(nextSchemeId++);
        ((FieldLayoutSchemeImpl) scheme).setId(id);
        schemes.put(id, scheme);
        return scheme;
    }

    public synchronized void updateFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme)
    {
        if (fieldLayoutScheme.getId() != null)
        {
            schemes.put(fieldLayoutScheme.getId(), fieldLayoutScheme);
        }
    }
}
