/* Stand-in of Jira for MiniWiki: the in-memory ManagedConfigurationItemService. */
package com.atlassian.jira.config.managedconfiguration;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultManagedConfigurationItemService implements ManagedConfigurationItemService
{
    private final Map<String, ManagedConfigurationItem> items = new LinkedHashMap<String, ManagedConfigurationItem>();

    public DefaultManagedConfigurationItemService()
    {
    }

    private static String key(ManagedConfigurationItemType type, String itemId)
    {
        return type + ":" + itemId;
    }

    public synchronized ManagedConfigurationItem getManagedCustomField(CustomField customField)
    {
        ManagedConfigurationItem item = items.get(key(ManagedConfigurationItemType.CUSTOM_FIELD, customField.getId()));
        if (item == null)
        {
            item = ManagedConfigurationItemBuilder.builder(customField.getId(), ManagedConfigurationItemType.CUSTOM_FIELD).build();
        }
        return item;
    }

    public synchronized ManagedConfigurationItem updateManagedConfigurationItem(ManagedConfigurationItem item)
    {
        items.put(key(item.getItemType(), item.getItemId()), item);
        return item;
    }

    public synchronized boolean removeManagedConfigurationItem(ManagedConfigurationItem item)
    {
        return items.remove(key(item.getItemType(), item.getItemId())) != null;
    }

    public synchronized Collection<ManagedConfigurationItem> getManagedConfigurationItems(ManagedConfigurationItemType type)
    {
        List<ManagedConfigurationItem> result = new ArrayList<ManagedConfigurationItem>();
        for (ManagedConfigurationItem item : items.values())
        {
            if (item.getItemType() == type && item.isManaged())
            {
                result.add(item);
            }
        }
        return result;
    }
}
