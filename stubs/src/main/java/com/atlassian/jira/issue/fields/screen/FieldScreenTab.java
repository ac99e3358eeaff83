/* Stand-in of Jira for MiniWiki: a tab of a screen, holding fields in order. */
package com.atlassian.jira.issue.fields.screen;

import java.util.List;

public interface FieldScreenTab
{
    String getName();

    void setName(String name);

    int getPosition();

    FieldScreen getFieldScreen();

    List<FieldScreenLayoutItem> getFieldScreenLayoutItems();

    FieldScreenLayoutItem getFieldScreenLayoutItem(String fieldId);

    boolean isContainsField(String fieldId);

    /** Adds the field at the end. */
    FieldScreenLayoutItem addFieldScreenLayoutItem(String fieldId);

    /** Adds the field at the position (null: at the end). */
    FieldScreenLayoutItem addFieldScreenLayoutItem(String fieldId, Integer position);

    void removeFieldScreenLayoutItem(String fieldId);

    /** Stores the tab with its screen. */
    void store();
}
