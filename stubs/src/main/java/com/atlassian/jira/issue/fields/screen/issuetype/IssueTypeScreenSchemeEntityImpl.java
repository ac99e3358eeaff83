/* Stand-in of Jira for MiniWiki: the plain IssueTypeScreenSchemeEntity. */
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;

import org.ofbiz.core.entity.GenericValue;

public class IssueTypeScreenSchemeEntityImpl implements IssueTypeScreenSchemeEntity
{
    /**
     * Starts null even when a GenericValue is given; Jira's entity reads its values from it.
     */
    private String issueTypeId;
    private FieldScreenScheme fieldScreenScheme;
    private IssueTypeScreenScheme issueTypeScreenScheme;

    /** The managers and GenericValue are not needed by the stand-in (null is fine). */
    public IssueTypeScreenSchemeEntityImpl(IssueTypeScreenSchemeManager issueTypeScreenSchemeManager, GenericValue genericValue,
            FieldScreenSchemeManager fieldScreenSchemeManager, ConstantsManager constantsManager)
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

    public FieldScreenScheme getFieldScreenScheme()
    {
        return fieldScreenScheme;
    }

    public void setFieldScreenScheme(FieldScreenScheme fieldScreenScheme)
    {
        this.fieldScreenScheme = fieldScreenScheme;
    }

    public void setIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme)
    {
        this.issueTypeScreenScheme = issueTypeScreenScheme;
    }

    @Override
    public String toString()
    {
        return issueTypeId + " -> " + fieldScreenScheme;
    }
}
