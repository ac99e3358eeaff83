/* Stand-in of Jira for MiniWiki: one entry of a field layout scheme: issue type (null: all others) -> field layout. */
package com.atlassian.jira.issue.fields.layout.field;

public interface FieldLayoutSchemeEntity
{
    String getIssueTypeId();

    void setIssueTypeId(String issueTypeId);

    /** null: the default field layout. */
    Long getFieldLayoutId();

    void setFieldLayoutId(Long fieldLayoutId);

    FieldLayoutScheme getFieldLayoutScheme();

    void setFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme);
}
