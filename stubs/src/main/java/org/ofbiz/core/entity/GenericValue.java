/*
 * Keeps any field name with no entity model, so get gives null and set stores where OfBiz throws
 * IllegalArgumentException for an unknown field.
 */
package org.ofbiz.core.entity;

import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in of Jira for MiniWiki: one row of an entity (e.g. ChangeGroup, ChangeItem, Issue) with its fields. */
public class GenericValue
{
    /** The store the row belongs to, as OfBiz exposes it. */
    public transient GenericDelegator internalDelegator;

    private final String entityName;
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public GenericValue(GenericDelegator delegator, String entityName, Map<String, ?> fields)
    {
        this.internalDelegator = delegator;
        this.entityName = entityName;
        if (fields != null)
        {
            this.fields.putAll(fields);
        }
    }

    public String getEntityName()
    {
        return entityName;
    }

    public Object get(String name)
    {
        return fields.get(name);
    }

    public String getString(String name)
    {
        Object value = fields.get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name)
    {
        Object value = fields.get(name);
        if (value == null)
        {
            return null;
        }
        // Converts any Number or numeric text, where OfBiz casts the value to Long.
        return value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString());
    }

    public Timestamp getTimestamp(String name)
    {
        return (Timestamp) fields.get(name);
    }

    public void set(String name, Object value)
    {
        fields.put(name, value);
    }

    /** True when every given field has the given value in this row. */
    public boolean matches(Map<String, ?> criteria)
    {
        for (Map.Entry<String, ?> e : criteria.entrySet())
        {
            Object mine = fields.get(e.getKey());
            Object wanted = e.getValue();
            if (mine == null ? wanted != null : !mine.equals(wanted))
            {
                if (mine == null || wanted == null || !mine.toString().equals(wanted.toString()))
                {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "[GenericEntity:" + entityName + "]" + fields;
    }
}
