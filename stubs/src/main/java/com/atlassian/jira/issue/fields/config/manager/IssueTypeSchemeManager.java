/* Stand-in of Jira for MiniWiki: issue type schemes (the issue types a project offers). */
package com.atlassian.jira.issue.fields.config.manager;

import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.List;

public interface IssueTypeSchemeManager
{
    List<FieldConfigScheme> getAllSchemes();

    FieldConfigScheme create(String name, String description, List<String> optionIds);

    FieldConfigScheme update(FieldConfigScheme scheme, Collection<String> optionIds);

    /** The scheme of the project, the default scheme if it has none of its own. */
    FieldConfigScheme getConfigScheme(Project project);

    FieldConfigScheme getDefaultIssueTypeScheme();

    Collection<IssueType> getIssueTypesForProject(Project project);

    Collection<IssueType> getIssueTypesForDefaultScheme();

    /** Makes the scheme the project's issue type scheme. */
    void addProjectAssociation(FieldConfigScheme scheme, Project project);
}
