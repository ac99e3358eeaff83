/* Stand-in of Jira for MiniWiki: builds a changed copy of a ManagedConfigurationItem. */
package com.atlassian.jira.config.managedconfiguration;

public class ManagedConfigurationItemBuilder
{
    private String itemId;
    private ManagedConfigurationItemType itemType;
    private boolean managed;
    private ConfigurationItemAccessLevel configurationItemAccessLevel = ConfigurationItemAccessLevel.ADMIN;
    private String source;
    private String descriptionI18nKey;

    public static ManagedConfigurationItemBuilder builder(ManagedConfigurationItem item)
    {
        ManagedConfigurationItemBuilder builder = new ManagedConfigurationItemBuilder();
        builder.itemId = item.getItemId();
        builder.itemType = item.getItemType();
        builder.managed = item.isManaged();
        builder.configurationItemAccessLevel = item.getConfigurationItemAccessLevel();
        builder.source = item.getSource();
        builder.descriptionI18nKey = item.getDescriptionI18nKey();
        return builder;
    }

    public static ManagedConfigurationItemBuilder builder(String itemId, ManagedConfigurationItemType itemType)
    {
        ManagedConfigurationItemBuilder builder = new ManagedConfigurationItemBuilder();
        builder.itemId = itemId;
        builder.itemType = itemType;
        return builder;
    }

    public ManagedConfigurationItemBuilder setManaged(boolean managed)
    {
        this.managed = managed;
        return this;
    }

    public ManagedConfigurationItemBuilder setConfigurationItemAccessLevel(ConfigurationItemAccessLevel level)
    {
        this.configurationItemAccessLevel = level;
        return this;
    }

    public ManagedConfigurationItemBuilder setSource(String source)
    {
        this.source = source;
        return this;
    }

    public ManagedConfigurationItemBuilder setDescriptionI18nKey(String descriptionI18nKey)
    {
        this.descriptionI18nKey = descriptionI18nKey;
        return this;
    }

    public ManagedConfigurationItem build()
    {
        return new ManagedConfigurationItem(itemId, itemType, managed, configurationItemAccessLevel, source, descriptionI18nKey);
    }
}
