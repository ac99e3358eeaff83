/* Stand-in of Jira for MiniWiki: a configuration scheme of a field: the projects (or global) and issue types it applies to.
   Issue type schemes are the schemes of the field "issuetype"; their issue types are the types the scheme offers. */
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.List;

public interface FieldConfigScheme
{
    Long getId();

    String getName();

    String getDescription();

    String getFieldId();

    boolean isGlobal();

    List<JiraContextNode> getContexts();

    /** The ids of the projects explicitly associated. */
    List<Long> getAssociatedProjectIds();

    /** The projects that use this scheme: the associated ones; for a global scheme, all projects without a scheme of their own for the field. */
    List<Project> getAssociatedProjectObjects();

    boolean isAllIssueTypes();

    Collection<String> getAssociatedIssueTypeIds();

    Collection<IssueType> getAssociatedIssueTypeObjects();

    FieldConfig getOneAndOnlyConfig();
}
