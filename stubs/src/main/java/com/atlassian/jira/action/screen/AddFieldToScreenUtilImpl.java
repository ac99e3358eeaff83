/* Stand-in of Jira for MiniWiki: the AddFieldToScreenUtil working on the FieldScreenManager's screens. */
package com.atlassian.jira.action.screen;

import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

public class AddFieldToScreenUtilImpl implements AddFieldToScreenUtil
{
    private final FieldManager fieldManager;
    private final FieldScreenManager fieldScreenManager;
    private Long fieldScreenId;
    private String[] fieldIds;
    private int tabPosition;
    private String fieldPosition;

    /**
     * In this stub the authentication context is accepted but ignored, so the error messages are
     * fixed English text. Jira instead translates its messages for the current user.
     */
    public AddFieldToScreenUtilImpl(JiraAuthenticationContext authenticationContext, FieldManager fieldManager, FieldScreenManager fieldScreenManager)
    {
        this.fieldManager = fieldManager;
        this.fieldScreenManager = fieldScreenManager;
    }

    public Long getFieldScreenId()
    {
        return fieldScreenId;
    }

    public void setFieldScreenId(Long fieldScreenId)
    {
        this.fieldScreenId = fieldScreenId;
    }

    public String[] getFieldId()
    {
        return fieldIds;
    }

    public void setFieldId(String[] fieldIds)
    {
        this.fieldIds = fieldIds;
    }

    public int getTabPosition()
    {
        return tabPosition;
    }

    public void setTabPosition(int tabPosition)
    {
        this.tabPosition = tabPosition;
    }

    public String getFieldPosition()
    {
        return fieldPosition;
    }

    public void setFieldPosition(String fieldPosition)
    {
        this.fieldPosition = fieldPosition;
    }

    public ErrorCollection validate()
    {
        ErrorCollection errors = new SimpleErrorCollection();
        FieldScreen screen = fieldScreenId == null ? null : fieldScreenManager.getFieldScreen(fieldScreenId);
        if (screen == null)
        {
            errors.addErrorMessage("No screen with id " + fieldScreenId);
            return errors;
        }
        if (tabPosition < 0 || tabPosition >= screen.getTabs().size())
        {
            errors.addErrorMessage("No tab at position " + tabPosition);
        }
        if (fieldIds == null || fieldIds.length == 0)
        {
            errors.addError("fieldId", "Please select a field to add.");
            return errors;
        }
        for (String fieldId : fieldIds)
        {
            if (fieldManager.getOrderableField(fieldId) == null)
            {
                errors.addError("fieldId", "Invalid field id '" + fieldId + "'.");
            }
            else if (screen.containsField(fieldId))
            {
                errors.addError("fieldId", "The field '" + fieldId + "' is already on the screen.");
            }
        }
        if (fieldPosition != null && fieldPosition.trim().length() > 0)
        {
            try
            {
                Integer.parseInt(fieldPosition.trim());
            }
            catch (NumberFormatException e)
            {
                errors.addError("fieldPosition", "Invalid position '" + fieldPosition + "'.");
            }
        }
        return errors;
    }

    public ErrorCollection execute()
    {
        ErrorCollection errors = validate();
        if (errors.hasAnyErrors())
        {
            return errors;
        }
        FieldScreen screen = fieldScreenManager.getFieldScreen(fieldScreenId);
        FieldScreenTab tab = screen.getTab(tabPosition);
        Integer position = fieldPosition == null || fieldPosition.trim().length() == 0 ? null : Integer.valueOf(fieldPosition.trim());
        for (String fieldId : fieldIds)
        {
            tab.addFieldScreenLayoutItem(fieldId, position);
            if (position != null)
            {
                position = position + 1;
            }
        }
        tab.store();
        return errors;
    }
}
