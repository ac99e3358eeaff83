/* Stand-in of Jira for MiniWiki: the type of a custom field (a plug-in's customfield-type module). */
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;

import java.util.Map;

public interface CustomFieldType
{
    void updateValue(CustomField field, Issue issue, Object value);

    Object getSingularObjectFromString(String string) throws FieldValidationException;

    String getStringFromSingularObject(Object singularObject);

    Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem);
}
