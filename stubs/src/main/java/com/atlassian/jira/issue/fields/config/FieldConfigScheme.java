/* Stand-in of Jira for MiniWiki: a configuration scheme of a field: the projects (or global) and issue types it applies to. */
package com.atlassian.jira.issue.fields.config;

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

    /** The ids of the projects explicitly associated. */
    List<Long> getAssociatedProjectIds();

    /** The projects that use this scheme: the associated ones; for a global scheme, all projects without a scheme of their own for the field. */
    List<Project> getAssociatedProjectObjects();

    Collection<String> getAssociatedIssueTypeIds();

    Collection<IssueType> getAssociatedIssueTypeObjects();

    FieldConfig getOneAndOnlyConfig();
}
