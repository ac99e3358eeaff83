/* Stand-in of Jira for MiniWiki: keeps which configuration items are managed (and locked) by apps. */
package com.atlassian.jira.config.managedconfiguration;

import com.atlassian.jira.issue.fields.CustomField;

public interface ManagedConfigurationItemService
{
    /** The item of the custom field: the stored one, else an unmanaged item. */
    ManagedConfigurationItem getManagedCustomField(CustomField customField);

    /** Stores the item and returns it. */
    ManagedConfigurationItem updateManagedConfigurationItem(ManagedConfigurationItem item);
}
