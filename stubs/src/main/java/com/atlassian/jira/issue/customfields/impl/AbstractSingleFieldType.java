/* Stand-in of Jira for MiniWiki: base of custom field types holding one value, kept by the value persister. */
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.persistence.PersistenceFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSingleFieldType implements CustomFieldType
{
    protected final CustomFieldValuePersister customFieldValuePersister;
    protected final GenericConfigManager genericConfigManager;

    protected AbstractSingleFieldType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager)
    {
        this.customFieldValuePersister = customFieldValuePersister;
        this.genericConfigManager = genericConfigManager;
    }

    protected abstract PersistenceFieldType getDatabaseType();

    protected abstract Object getDbValueFromObject(Object customFieldObject);

    protected abstract Object getObjectFromDbValue(Object databaseValue) throws FieldValidationException;

    public abstract String getStringFromSingularObject(Object singularObject);

    public abstract Object getSingularObjectFromString(String string) throws FieldValidationException;

    public void updateValue(CustomField field, Issue issue, Object value)
    {
        customFieldValuePersister.updateValues(field, issue.getId(), getDatabaseType(), dbValues(value));
    }

    private List<Object> dbValues(Object value)
    {
        if (value == null)
        {
            return Collections.emptyList();
        }
        return Collections.singletonList(getDbValueFromObject(value));
    }

    /**
     * This stub fills the map itself with the field, the layout item, the issue and the value as a
     * string. Jira's base custom field type returns an empty map here.
     */
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("customField", field);
        params.put("fieldLayoutItem", fieldLayoutItem);
        if (issue != null)
        {
            params.put("issue", issue);
            Object value = field.getValue(issue);
            params.put("value", value == null ? null : getStringFromSingularObject(value));
        }
        return params;
    }
}
