/* Stand-in of Jira for MiniWiki: IssueTypeSchemeManager on the schemes of the field "issuetype". */
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.FieldConfigSchemeImpl;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DefaultIssueTypeSchemeManager implements IssueTypeSchemeManager
{
    private FieldConfigScheme defaultScheme;

    public DefaultIssueTypeSchemeManager()
    {
    }

    private static Field issueTypeField()
    {
        return ComponentAccessor.getFieldManager().getField("issuetype");
    }

    private static FieldConfigSchemeManager schemes()
    {
        return ComponentAccessor.getFieldConfigSchemeManager();
    }

    public synchronized FieldConfigScheme getDefaultIssueTypeScheme()
    {
        // The default scheme is created in memory on the first call to any method that needs it.
        // In Jira, this scheme already exists in the database from setup.
        if (defaultScheme == null)
        {
            List<JiraContextNode> global = Collections.<JiraContextNode>singletonList(GlobalIssueContext.getInstance());
            defaultScheme = schemes().createFieldConfigScheme("Default Issue Type Scheme",
                    "Default issue type scheme is the list of global issue types. All newly created issue types will automatically be added to this scheme.",
                    issueTypeField(), global, null);
        }
        return defaultScheme;
    }

    public List<FieldConfigScheme> getAllSchemes()
    {
        getDefaultIssueTypeScheme();
        return schemes().getConfigSchemesForField(issueTypeField());
    }

    public FieldConfigScheme create(String name, String description, List<String> optionIds)
    {
        getDefaultIssueTypeScheme();
        return schemes().createFieldConfigScheme(name, description, issueTypeField(),
                new ArrayList<JiraContextNode>(), new ArrayList<String>(optionIds));
    }

    public FieldConfigScheme update(FieldConfigScheme scheme, Collection<String> optionIds)
    {
        if (scheme != getDefaultIssueTypeScheme())
        {
            ((FieldConfigSchemeImpl) scheme).setIssueTypeIds(optionIds);
        }
        return scheme;
    }

    public FieldConfigScheme getConfigScheme(Project project)
    {
        for (FieldConfigScheme scheme : getAllSchemes())
        {
            if (scheme.getAssociatedProjectIds().contains(project.getId()))
            {
                return scheme;
            }
        }
        return getDefaultIssueTypeScheme();
    }

    public Collection<IssueType> getIssueTypesForProject(Project project)
    {
        return getConfigScheme(project).getAssociatedIssueTypeObjects();
    }

    public Collection<IssueType> getIssueTypesForDefaultScheme()
    {
        return getDefaultIssueTypeScheme().getAssociatedIssueTypeObjects();
    }

    public void addProjectAssociation(FieldConfigScheme scheme, Project project)
    {
        for (FieldConfigScheme other : getAllSchemes())
        {
            ((FieldConfigSchemeImpl) other).removeProject(project.getId());
        }
        if (scheme != getDefaultIssueTypeScheme())
        {
            ((FieldConfigSchemeImpl) scheme).addProject(project.getId());
        }
    }
}
