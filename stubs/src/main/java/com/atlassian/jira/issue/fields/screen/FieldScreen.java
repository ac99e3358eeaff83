/* Stand-in of Jira for MiniWiki: a screen: named tabs holding fields. */
package com.atlassian.jira.issue.fields.screen;

import java.util.List;

public interface FieldScreen
{
    Long DEFAULT_SCREEN_ID = 1L;

    Long getId();

    void setId(Long id);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    List<FieldScreenTab> getTabs();

    FieldScreenTab getTab(int tabPosition);

    FieldScreenTab addTab(String tabName);

    boolean containsField(String fieldId);

    void removeFieldScreenLayoutItem(String fieldId);

    /** Creates the screen if it is new, else stores its changes. */
    void store();

    void remove();
}
