package org.ofbiz.core.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Stand-in of Jira for MiniWiki: the in-memory entity store (change groups and change items of the issue history). */
public class GenericDelegator
{
    private final Map<String, List<GenericValue>> rows = new HashMap<String, List<GenericValue>>();
    private final Map<String, Long> sequences = new HashMap<String, Long>();

    /** Next id for rows of the entity, starting at 10000 as Jira does. */
    public synchronized Long getNextSeqId(String entityName)
    {
        Long last = sequences.get(entityName);
        Long next = last == null ? Long.valueOf(10000L) : Long.valueOf(last.longValue() + 1);
        sequences.put(entityName, next);
        return next;
    }

    /** Stores a new row; gives it an "id" when it has none. */
    public synchronized GenericValue create(String entityName, Map<String, ?> fields)
    {
        GenericValue value = new GenericValue(this, entityName, fields);
        if (value.get("id") == null)
        {
            value.set("id", getNextSeqId(entityName));
        }
        List<GenericValue> list = rows.get(entityName);
        if (list == null)
        {
            list = new ArrayList<GenericValue>();
            rows.put(entityName, list);
        }
        list.add(value);
        return value;
    }

    public synchronized List<GenericValue> findByAnd(String entityName, Map<String, ?> fields) throws GenericEntityException
    {
        List<GenericValue> found = new ArrayList<GenericValue>();
        List<GenericValue> list = rows.get(entityName);
        if (list != null)
        {
            for (GenericValue value : list)
            {
                if (fields == null || value.matches(fields))
                {
                    found.add(value);
                }
            }
        }
        return found;
    }
}
