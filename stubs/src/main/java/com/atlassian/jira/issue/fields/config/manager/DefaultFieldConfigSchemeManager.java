/* Stand-in of Jira for MiniWiki: the in-memory FieldConfigSchemeManager. */
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.config.FieldConfigImpl;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.FieldConfigSchemeImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultFieldConfigSchemeManager implements FieldConfigSchemeManager
{
    /**
     * Schemes live only in this map, so they are gone when the manager is. Jira keeps them in its
     * database.
     */
    private final Map<Long, FieldConfigScheme> schemes = new LinkedHashMap<Long, FieldConfigScheme>();
    private long nextId = 10000;

    public DefaultFieldConfigSchemeManager()
    {
    }

    public List<FieldConfigScheme> getConfigSchemesForField(Field field)
    {
        return getConfigSchemesForField(field.getId());
    }

    public synchronized List<FieldConfigScheme> getConfigSchemesForField(String fieldId)
    {
        List<FieldConfigScheme> result = new ArrayList<FieldConfigScheme>();
        for (FieldConfigScheme scheme : schemes.values())
        {
            if (scheme.getFieldId().equals(fieldId))
            {
                result.add(scheme);
            }
        }
        return result;
    }

    public synchronized FieldConfigScheme createFieldConfigScheme(String name, String description, Field field,
            List<JiraContextNode> contexts, List<String> issueTypeIds)
    {
        Long id = nextId++;
        // The scheme and its one configuration share one id, name and description here. In Jira,
        // configurations and schemes are separate records with ids of their own.
        FieldConfigSchemeImpl scheme = new FieldConfigSchemeImpl(id, name, description, field.getId(),
                new FieldConfigImpl(id, name, description, field.getId()));
        scheme.setContexts(contexts);
        scheme.setIssueTypeIds(issueTypeIds);
        schemes.put(id, scheme);
        return scheme;
    }
}
