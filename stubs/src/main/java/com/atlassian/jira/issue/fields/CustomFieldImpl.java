/* Stand-in of Jira for MiniWiki: a custom field as the CustomFieldManager keeps it. */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.util.IssueChangeHolder;
import com.atlassian.jira.standin.CustomFieldTypes;
import com.atlassian.jira.standin.SimpleOptions;
import com.atlassian.jira.web.action.admin.translation.TranslationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CustomFieldImpl implements CustomField
{
    private final Long id;
    private String name;
    private String description;
    private final String typeKey;
    private CustomFieldType type;
    private CustomFieldSearcher searcher;
    private final Map<Long, Options> optionsByConfig = new HashMap<Long, Options>();

    public CustomFieldImpl(Long id, String name, String description, String typeKey, CustomFieldType type, CustomFieldSearcher searcher)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.typeKey = typeKey;
        this.type = type;
        this.searcher = searcher;
    }

    public String getId()
    {
        return "customfield_" + id;
    }

    public Long getIdAsLong()
    {
        return id;
    }

    public String getName()
    {
        String translation = ComponentAccessor.getComponent(TranslationManager.class).getCustomFieldNameTranslation(this, userLocale());
        return translation != null ? translation : name;
    }

    public String getUntranslatedName()
    {
        return name;
    }

    public String getDescription()
    {
        String translation = ComponentAccessor.getComponent(TranslationManager.class).getCustomFieldDescriptionTranslation(this, userLocale());
        return translation != null && translation.length() > 0 ? translation : description;
    }

    public String getUntranslatedDescription()
    {
        return description;
    }

    private static Locale userLocale()
    {
        try
        {
            return ComponentAccessor.getJiraAuthenticationContext().getLocale();
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** Changes name, description and searcher (CustomFieldManager.updateCustomField). */
    public void update(String name, String description, CustomFieldSearcher searcher)
    {
        this.name = name;
        this.description = description;
        this.searcher = searcher;
    }

    public CustomFieldType getCustomFieldType()
    {
        CustomFieldType registered = ComponentAccessor.getComponent(CustomFieldTypes.class).get(typeKey);
        if (registered != null)
        {
            type = registered;
        }
        return type;
    }

    public CustomFieldSearcher getCustomFieldSearcher()
    {
        return searcher;
    }

    public Object getValue(Issue issue)
    {
        return issue == null ? null : issue.getCustomFieldValue(this);
    }

    /**
     * The field layout item and change holder are not used, so no change item goes into the
     * issue's history; Jira adds one to the holder. Here the issue is instead reloaded, given the
     * value and saved with no event dispatched.
     */
    public void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder)
    {
        Object value = modifiedValue != null ? modifiedValue.getNewValue() : issue.getCustomFieldValue(this);
        IssueManager issueManager = ComponentAccessor.getIssueManager();
        MutableIssue fresh = issueManager.getIssueObject(issue.getId());
        if (fresh == null)
        {
            return;
        }
        fresh.setCustomFieldValue(this, value);
        CustomFieldType fieldType = getCustomFieldType();
        if (fieldType != null)
        {
            fieldType.updateValue(this, fresh, value);
        }
        issueManager.updateIssue(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), fresh,
                EventDispatchOption.DO_NOT_DISPATCH, false);
    }

    public List<FieldConfigScheme> getConfigurationSchemes()
    {
        return ComponentAccessor.getFieldConfigSchemeManager().getConfigSchemesForField(this);
    }

    public FieldConfig getRelevantConfig(Issue issue)
    {
        FieldConfig global = null;
        for (FieldConfigScheme scheme : getConfigurationSchemes())
        {
            if (!scheme.getAssociatedIssueTypeIds().contains(issue.getIssueTypeId()))
            {
                continue;
            }
            if (scheme.isGlobal())
            {
                global = global != null ? global : scheme.getOneAndOnlyConfig();
            }
            else if (scheme.getAssociatedProjectIds().contains(issue.getProjectId()))
            {
                return scheme.getOneAndOnlyConfig();
            }
        }
        return global;
    }

    /**
     * The options start empty and are kept in memory, one set per config id, and the key and
     * context are ignored. Jira loads the config's stored options through its OptionsManager.
     */
    public synchronized Options getOptions(String key, FieldConfig config, JiraContextNode jiraContextNode)
    {
        if (config == null)
        {
            return null;
        }
        Options options = optionsByConfig.get(config.getId());
        if (options == null)
        {
            options = new SimpleOptions();
            optionsByConfig.put(config.getId(), options);
        }
        return options;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof CustomField && getId().equals(((CustomField) o).getId());
    }

    @Override
    public int hashCode()
    {
        return getId().hashCode();
    }

    @Override
    public String toString()
    {
        return getId() + " " + name;
    }
}
