/* Stand-in of Jira for MiniWiki: adds fields to a tab of a screen. */
package com.atlassian.jira.action.screen;

import com.atlassian.jira.util.ErrorCollection;

public interface AddFieldToScreenUtil
{
    Long getFieldScreenId();

    void setFieldScreenId(Long fieldScreenId);

    String[] getFieldId();

    void setFieldId(String[] fieldIds);

    int getTabPosition();

    void setTabPosition(int tabPosition);

    /** Position in the tab where the fields go; null or empty: at the end. */
    String getFieldPosition();

    void setFieldPosition(String fieldPosition);

    ErrorCollection validate();

    /** Adds the fields when valid; returns the errors. */
    ErrorCollection execute();
}
