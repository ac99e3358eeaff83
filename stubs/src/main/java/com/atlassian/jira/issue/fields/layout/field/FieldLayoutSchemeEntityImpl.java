/* Stand-in of Jira for MiniWiki: the plain FieldLayoutSchemeEntity. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.config.ConstantsManager;

import org.ofbiz.core.entity.GenericValue;

public class FieldLayoutSchemeEntityImpl implements FieldLayoutSchemeEntity
{
    /**
     * The constructor ignores its arguments, so these start null; in Jira the entry takes its
     * values from its GenericValue.
     */
    private String issueTypeId;
    private Long fieldLayoutId;
    private FieldLayoutScheme fieldLayoutScheme;

    /** The managers and GenericValue are not needed by the stand-in (null is fine). */
    public FieldLayoutSchemeEntityImpl(FieldLayoutManager fieldLayoutManager, GenericValue genericValue, ConstantsManager constantsManager)
    {
    }

    public String getIssueTypeId()
    {
        return issueTypeId;
    }

    public void setIssueTypeId(String issueTypeId)
    {
        this.issueTypeId = issueTypeId;
    }

    public Long getFieldLayoutId()
    {
        return fieldLayoutId;
    }

    public void setFieldLayoutId(Long fieldLayoutId)
    {
        this.fieldLayoutId = fieldLayoutId;
    }

    public FieldLayoutScheme getFieldLayoutScheme()
    {
        return fieldLayoutScheme;
    }

    public void setFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme)
    {
        this.fieldLayoutScheme = fieldLayoutScheme;
    }

    @Override
    public String toString()
    {
        return issueTypeId + " -> " + fieldLayoutId;
    }
}
