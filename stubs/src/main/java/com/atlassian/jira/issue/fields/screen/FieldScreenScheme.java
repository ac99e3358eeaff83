/* Stand-in of Jira for MiniWiki: a screen scheme: which screen each issue operation shows (null operation: default). */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.operation.IssueOperation;

import java.util.Collection;

public interface FieldScreenScheme
{
    Long DEFAULT_FIELD_SCREEN_SCHEME_ID = 1L;

    Long getId();

    void setId(Long id);

    String getName();

    void setName(String name);

    String getDescription();

    void setDescription(String description);

    Collection<FieldScreenSchemeItem> getFieldScreenSchemeItems();

    FieldScreenSchemeItem getFieldScreenSchemeItem(IssueOperation issueOperation);

    /** Adds the item (replacing the one for the same operation); a new scheme is stored first. */
    void addFieldScreenSchemeItem(FieldScreenSchemeItem fieldScreenSchemeItem);

    void removeFieldScreenSchemeItem(IssueOperation issueOperation);

    /** The screen for the operation, else the default screen of the scheme, else null. */
    FieldScreen getFieldScreen(IssueOperation issueOperation);

    void store();

    void remove();
}
