/* Stand-in of Jira for MiniWiki: the in-memory ManagedConfigurationItemService. */
package com.atlassian.jira.config.managedconfiguration;

import com.atlassian.jira.issue.fields.CustomField;

import java.util.LinkedHashMap;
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
}
