/* Stand-in of Jira for MiniWiki: in-memory GenericConfigManager. */
package com.atlassian.jira.issue.customfields.manager;

import java.util.HashMap;
import java.util.Map;

public class DefaultGenericConfigManager implements GenericConfigManager
{
    private final Map<String, Object> store = new HashMap<String, Object>();

    public DefaultGenericConfigManager()
    {
    }

    private static String id(String dataType, String key)
    {
        return dataType + "\u0000" + key;
    }

    public synchronized void create(String dataType, String key, Object obj)
    {
        store.put(id(dataType, key), obj);
    }

    public synchronized void update(String dataType, String key, Object obj)
    {
        store.put(id(dataType, key), obj);
    }
}
