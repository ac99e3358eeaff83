package com.atlassian.core.util.map;

import java.util.HashMap;
import java.util.Map;

/* Stand-in of Jira for MiniWiki: builds a map from alternating keys and values. */
public class EasyMap
{
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map build(Object... keysAndValues)
    {
        if (keysAndValues.length % 2 != 0)
        {
            throw new IllegalArgumentException("EasyMap.build needs pairs of key and value");
        }
        Map map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
