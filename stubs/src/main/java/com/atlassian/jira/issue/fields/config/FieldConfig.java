/* Stand-in of Jira for MiniWiki: one configuration of a field (custom field options etc. hang on it). */
package com.atlassian.jira.issue.fields.config;

public interface FieldConfig
{
    Long getId();

    String getName();

    String getDescription();

    String getFieldId();
}
