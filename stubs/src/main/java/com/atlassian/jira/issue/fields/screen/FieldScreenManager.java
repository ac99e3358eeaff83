/* Stand-in of Jira for MiniWiki: keeps the screens. */
package com.atlassian.jira.issue.fields.screen;

import java.util.Collection;

public interface FieldScreenManager
{
    FieldScreen getFieldScreen(Long id);

    Collection<FieldScreen> getFieldScreens();

    /** Keeps the screen, giving it an id if it has none. */
    void createFieldScreen(FieldScreen fieldScreen);

    void updateFieldScreen(FieldScreen fieldScreen);

    void removeFieldScreen(Long id);
}
