/* Stand-in of Jira for MiniWiki: creates, finds, changes and removes custom fields. */
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;
import java.util.List;

public interface CustomFieldManager
{
    /** Drops cached state (the stand-in keeps none: everything is read live). */
    void refresh();

    List<CustomField> getCustomFieldObjects();

    CustomField getCustomFieldObject(String id);

    CustomField getCustomFieldObject(Long id);

    /** The first custom field with that (untranslated) name, null if none. */
    CustomField getCustomFieldObjectByName(String name);

    Collection<CustomField> getCustomFieldObjectsByName(String name);

    CustomFieldType getCustomFieldType(String key);

    CustomFieldSearcher getCustomFieldSearcher(String key);

    /** Creates the field with one configuration scheme for the contexts and issue types (a null type: all types). */
    CustomField createCustomField(String fieldName, String description, CustomFieldType fieldType,
            CustomFieldSearcher customFieldSearcher, List<JiraContextNode> contexts, List<IssueType> issueTypes);

    void updateCustomField(Long id, String name, String description, CustomFieldSearcher searcher);
}
