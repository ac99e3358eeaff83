/* Stand-in of Jira for MiniWiki: a field configuration scheme: which field layout each issue type uses. */
package com.atlassian.jira.issue.fields.layout.field;

import java.util.Collection;

public interface FieldLayoutScheme
{
    Long getId();

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Collection<FieldLayoutSchemeEntity> getEntities();

    /** Adds an entry of this scheme for the entity's issue type (replacing one for the same type). */
    void addEntity(FieldLayoutSchemeEntity entity);

    void removeEntity(String issueTypeId);

    FieldLayoutSchemeEntity getEntity(String issueTypeId);

    /** The field layout id for the issue type: its entry, else the entry for all types (null issue type), else null (default layout). */
    Long getFieldLayoutId(String issueTypeId);

    void store();
}
