/* Stand-in of Jira for MiniWiki: the plain FieldScreenSchemeItem. */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.ScreenableIssueOperation;

import org.ofbiz.core.entity.GenericValue;

public class FieldScreenSchemeItemImpl implements FieldScreenSchemeItem
{
    private ScreenableIssueOperation issueOperation;
    private FieldScreen fieldScreen;
    private FieldScreenScheme fieldScreenScheme;

    /** The managers and GenericValue are not needed by the stand-in (null is fine). */
    public FieldScreenSchemeItemImpl(FieldScreenSchemeManager fieldScreenSchemeManager, GenericValue genericValue, FieldScreenManager fieldScreenManager)
    {
    }

    public ScreenableIssueOperation getIssueOperation()
    {
        return issueOperation;
    }

    public void setIssueOperation(ScreenableIssueOperation issueOperation)
    {
        this.issueOperation = issueOperation;
    }

    public FieldScreen getFieldScreen()
    {
        return fieldScreen;
    }

    public void setFieldScreen(FieldScreen fieldScreen)
    {
        this.fieldScreen = fieldScreen;
    }

    public FieldScreenScheme getFieldScreenScheme()
    {
        return fieldScreenScheme;
    }

    public void setFieldScreenScheme(FieldScreenScheme fieldScreenScheme)
    {
        this.fieldScreenScheme = fieldScreenScheme;
    }

    /**
     * Storing only adds this item to its scheme and does nothing when no scheme is set. Jira's
     * store writes the item through the FieldScreenSchemeManager.
     */
    public void store()
    {
        if (fieldScreenScheme != null)
        {
            fieldScreenScheme.addFieldScreenSchemeItem(this);
        }
    }

    @Override
    public String toString()
    {
        return issueOperation + " -> " + fieldScreen;
    }
}
