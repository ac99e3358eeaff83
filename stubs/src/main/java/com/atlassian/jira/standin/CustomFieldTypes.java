/* Stand-in of Jira for MiniWiki: the registry of custom field types and searchers by module key (the loader fills it). */
package com.atlassian.jira.standin;

import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomFieldTypes
{
    public static final String TEXT_SEARCHER = "com.atlassian.jira.plugin.system.customfieldtypes:textsearcher";

    private final Map<String, CustomFieldType> types = new LinkedHashMap<String, CustomFieldType>();
    private final Map<String, CustomFieldSearcher> searchers = new LinkedHashMap<String, CustomFieldSearcher>();

    public CustomFieldTypes()
    {
        putSearcher(new KeyedSearcher(TEXT_SEARCHER));
        putSearcher(new KeyedSearcher("com.atlassian.jira.plugin.system.customfieldtypes:exacttextsearcher"));
    }

    public synchronized void put(String key, CustomFieldType type)
    {
        types.put(key, type);
    }

    public synchronized CustomFieldType get(String key)
    {
        return types.get(key);
    }

    /** The module key the type was registered with, null if unknown. */
    public synchronized String keyOf(CustomFieldType type)
    {
        for (Map.Entry<String, CustomFieldType> entry : types.entrySet())
        {
            if (entry.getValue() == type)
            {
                return entry.getKey();
            }
        }
        return null;
    }

    public synchronized void putSearcher(CustomFieldSearcher searcher)
    {
        searchers.put(searcher.getKey(), searcher);
    }

    public synchronized CustomFieldSearcher getSearcher(String key)
    {
        return searchers.get(key);
    }

    /** A searcher known by its module key. */
    public static class KeyedSearcher implements CustomFieldSearcher
    {
        private final String key;

        public KeyedSearcher(String key)
        {
            this.key = key;
        }

        public String getKey()
        {
            return key;
        }

        @Override
        public String toString()
        {
            return key;
        }
    }
}
