/* Stand-in of Jira for MiniWiki: a custom field of issues. */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.util.IssueChangeHolder;

import java.util.List;

public interface CustomField extends OrderableField
{
    /** "customfield_" + the numeric id. */
    String getId();

    Long getIdAsLong();

    /** The name in the logged-in user's language (translation if there is one). */
    String getName();

    String getUntranslatedName();

    String getDescription();

    String getUntranslatedDescription();

    CustomFieldType getCustomFieldType();

    CustomFieldSearcher getCustomFieldSearcher();

    /** The issue's value of this field. */
    Object getValue(Issue issue);

    /** Stores the new value of the field for the issue (a fresh copy of it, saved through the IssueManager). */
    void updateValue(FieldLayoutItem fieldLayoutItem, Issue issue, ModifiedValue modifiedValue, IssueChangeHolder issueChangeHolder);

    List<FieldConfigScheme> getConfigurationSchemes();

    /** The configuration that applies to the issue's project and type, null if the field is not in its scope. */
    FieldConfig getRelevantConfig(Issue issue);

    Options getOptions(String key, FieldConfig config, JiraContextNode jiraContextNode);
}
