/* Stand-in of Jira for MiniWiki: keeps the configuration schemes of fields (custom fields, issue types). */
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;

import java.util.List;

public interface FieldConfigSchemeManager
{
    List<FieldConfigScheme> getConfigSchemesForField(Field field);

    List<FieldConfigScheme> getConfigSchemesForField(String fieldId);

    /** Creates a scheme with one configuration; issueTypeIds null means all issue types. */
    FieldConfigScheme createFieldConfigScheme(String name, String description, Field field,
            List<JiraContextNode> contexts, List<String> issueTypeIds);
}
