/* Stand-in of Jira for MiniWiki: keeps the values of custom fields per issue. */
package com.atlassian.jira.issue.customfields.persistence;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.Collection;
import java.util.List;

public interface CustomFieldValuePersister
{
    List<Object> getValues(CustomField field, Long issueId, PersistenceFieldType type);

    void updateValues(CustomField field, Long issueId, PersistenceFieldType type, Collection<?> values);
}
