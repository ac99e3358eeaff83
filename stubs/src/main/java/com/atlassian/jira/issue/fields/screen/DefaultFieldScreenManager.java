/* Stand-in of Jira for MiniWiki: the in-memory FieldScreenManager, starting with "Default Screen" (id 1). */
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultFieldScreenManager implements FieldScreenManager
{
    private final Map<Long, FieldScreen> screens = new LinkedHashMap<Long, FieldScreen>();
    private long nextId = 10000;

    public DefaultFieldScreenManager()
    {
        FieldScreenImpl screen = new FieldScreenImpl(this);
        screen.setId(FieldScreen.DEFAULT_SCREEN_ID);
        screen.setName("Default Screen");
        screen.setDescription("Allows to update all system fields.");
        FieldScreenTab tab = screen.addTab("Field Tab");
        for (String fieldId : new String[] { "summary", "issuetype", "priority", "duedate", "components", "versions",
                "fixVersions", "assignee", "reporter", "environment", "description", "attachment", "labels" })
        {
            tab.addFieldScreenLayoutItem(fieldId);
        }
        screens.put(screen.getId(), screen);
    }

    public synchronized FieldScreen getFieldScreen(Long id)
    {
        return screens.get(id);
    }

    public synchronized Collection<FieldScreen> getFieldScreens()
    {
        return new ArrayList<FieldScreen>(screens.values());
    }

    public synchronized void createFieldScreen(FieldScreen fieldScreen)
    {
        if (fieldScreen.getId() == null)
        {
            while (screens.containsKey(nextId))
            {
                nextId++;
            }
            fieldScreen.setId(nextId++);
        }
        screens.put(fieldScreen.getId(), fieldScreen);
    }

    public synchronized void updateFieldScreen(FieldScreen fieldScreen)
    {
        if (fieldScreen.getId() != null)
        {
            screens.put(fieldScreen.getId(), fieldScreen);
        }
    }

    public synchronized void removeFieldScreen(Long id)
    {
        screens.remove(id);
    }
}
