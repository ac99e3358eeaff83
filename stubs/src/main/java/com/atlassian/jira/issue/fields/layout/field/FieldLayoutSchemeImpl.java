/* Stand-in of Jira for MiniWiki: the plain FieldLayoutScheme. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.standin.Named;
import org.ofbiz.core.entity.GenericValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FieldLayoutSchemeImpl extends Named implements FieldLayoutScheme
{
    private final FieldLayoutManager fieldLayoutManager;
    private final List<FieldLayoutSchemeEntity> entities = new ArrayList<FieldLayoutSchemeEntity>();

    /** The GenericValue is not used by the stand-in (pass null). */
    public FieldLayoutSchemeImpl(FieldLayoutManager fieldLayoutManager, GenericValue genericValue)
    {
        this.fieldLayoutManager = fieldLayoutManager;
    }

    public synchronized Collection<FieldLayoutSchemeEntity> getEntities()
    {
        return new ArrayList<FieldLayoutSchemeEntity>(entities);
    }

    public synchronized void addEntity(FieldLayoutSchemeEntity entity)
    {
        removeEntity(entity.getIssueTypeId());
        FieldLayoutSchemeEntityImpl own = new FieldLayoutSchemeEntityImpl(fieldLayoutManager, null, null);
        own.setIssueTypeId(entity.getIssueTypeId());
        own.setFieldLayoutId(entity.getFieldLayoutId());
        own.setFieldLayoutScheme(this);
        entities.add(own);
    }

    public synchronized void removeEntity(String issueTypeId)
    {
        FieldLayoutSchemeEntity entity = getEntity(issueTypeId);
        if (entity != null)
        {
            entities.remove(entity);
        }
    }

    public synchronized FieldLayoutSchemeEntity getEntity(String issueTypeId)
    {
        for (FieldLayoutSchemeEntity entity : entities)
        {
            if (issueTypeId == null ? entity.getIssueTypeId() == null : issueTypeId.equals(entity.getIssueTypeId()))
            {
                return entity;
            }
        }
        return null;
    }

    public synchronized Long getFieldLayoutId(String issueTypeId)
    {
        FieldLayoutSchemeEntity entity = getEntity(issueTypeId);
        if (entity == null)
        {
            entity = getEntity(null);
        }
        return entity == null ? null : entity.getFieldLayoutId();
    }

    public void store()
    {
        if (id == null)
        {
            fieldLayoutManager.createFieldLayoutScheme(this);
        }
        else
        {
            fieldLayoutManager.updateFieldLayoutScheme(this);
        }
    }
}
