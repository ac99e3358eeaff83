/* Stand-in of Jira for MiniWiki: the plain FieldConfig. */
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.standin.Named;

public class FieldConfigImpl extends Named implements FieldConfig
{
    private final String fieldId;

    public FieldConfigImpl(Long id, String name, String description, String fieldId)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.fieldId = fieldId;
    }

    public String getFieldId()
    {
        return fieldId;
    }
}
