/* Stand-in of Jira for MiniWiki: a configuration item (e.g. a custom field) that an app may manage and lock. */
package com.atlassian.jira.config.managedconfiguration;

public final class ManagedConfigurationItem
{
    private final String itemId;
    private final ManagedConfigurationItemType itemType;
    private final boolean managed;
    private final ConfigurationItemAccessLevel configurationItemAccessLevel;
    private final String source;
    private final String descriptionI18nKey;

    ManagedConfigurationItem(String itemId, ManagedConfigurationItemType itemType, boolean managed,
            ConfigurationItemAccessLevel configurationItemAccessLevel, String source, String descriptionI18nKey)
    {
        this.itemId = itemId;
        this.itemType = itemType;
        this.managed = managed;
        this.configurationItemAccessLevel = configurationItemAccessLevel;
        this.source = source;
        this.descriptionI18nKey = descriptionI18nKey;
    }

    public String getItemId()
    {
        return itemId;
    }

    public ManagedConfigurationItemType getItemType()
    {
        return itemType;
    }

    public boolean isManaged()
    {
        return managed;
    }

    public ConfigurationItemAccessLevel getConfigurationItemAccessLevel()
    {
        return configurationItemAccessLevel;
    }

    public String getSource()
    {
        return source;
    }

    public String getDescriptionI18nKey()
    {
        return descriptionI18nKey;
    }

    @Override
    public String toString()
    {
        return itemType + " " + itemId + (managed ? " managed " + configurationItemAccessLevel : " unmanaged");
    }
}
