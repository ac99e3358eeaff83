/* Stand-in of Jira for MiniWiki: in-memory CustomFieldValuePersister. */
package com.atlassian.jira.issue.customfields.persistence;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values live only in this map and are lost with the object, while Jira keeps them in its
 * database. The PersistenceFieldType argument is ignored.
 */
public class DefaultCustomFieldValuePersister implements CustomFieldValuePersister
{
    /** custom field id -> issue id -> values */
    private final Map<String, Map<Long, List<Object>>> values = new HashMap<String, Map<Long, List<Object>>>();

    public DefaultCustomFieldValuePersister()
    {
    }

    public synchronized List<Object> getValues(CustomField field, Long issueId, PersistenceFieldType type)
    {
        Map<Long, List<Object>> byIssue = values.get(field.getId());
        if (byIssue == null || !byIssue.containsKey(issueId))
        {
            return new ArrayList<Object>();
        }
        return new ArrayList<Object>(byIssue.get(issueId));
    }

    public synchronized void updateValues(CustomField field, Long issueId, PersistenceFieldType type, Collection<?> newValues)
    {
        Map<Long, List<Object>> byIssue = values.get(field.getId());
        if (byIssue == null)
        {
            byIssue = new HashMap<Long, List<Object>>();
            values.put(field.getId(), byIssue);
        }
        if (newValues == null || newValues.isEmpty())
        {
            byIssue.remove(issueId);
        }
        else
        {
            byIssue.put(issueId, new ArrayList<Object>(newValues));
        }
    }
}
