/* Stand-in of Jira for MiniWiki: the plain FieldConfig. */
package com.atlassian.jira.issue.fields.config;

public class FieldConfigImpl implements FieldConfig
{
    private final Long id;
    private final String name;
    private final String description;
    private final String fieldId;

    public FieldConfigImpl(Long id, String name, String description, String fieldId)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.fieldId = fieldId;
    }

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public String getFieldId()
    {
        return fieldId;
    }
}
