/* Stand-in of Jira for MiniWiki: an issue type screen scheme: which screen scheme each issue type uses (null type: default). */
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.Collection;

public interface IssueTypeScreenScheme
{
    Long DEFAULT_SCHEME_ID = 1L;

    Long getId();

    void setId(Long id);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    boolean isDefault();

    Collection<IssueTypeScreenSchemeEntity> getEntities();

    /** The entity for the issue type id (null: the default entity), null if none. */
    IssueTypeScreenSchemeEntity getEntity(String issueTypeId);

    /** Adds the entity (replacing one for the same issue type); a new scheme is stored first. */
    void addEntity(IssueTypeScreenSchemeEntity entity);

    void removeEntity(String issueTypeId);

    /** The screen scheme of the issue type, else the default one of this scheme. */
    FieldScreenScheme getEffectiveFieldScreenScheme(IssueType issueType);

    /** The projects that use this scheme. */
    Collection<Project> getProjects();

    void store();

    void remove();
}
