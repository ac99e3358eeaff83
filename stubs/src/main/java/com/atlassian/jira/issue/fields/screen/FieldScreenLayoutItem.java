/* Stand-in of Jira for MiniWiki: a field placed on a screen tab. */
package com.atlassian.jira.issue.fields.screen;

import com.atlassian.jira.issue.fields.OrderableField;

public interface FieldScreenLayoutItem
{
    String getFieldId();

    int getPosition();

    /** The field, null if no field has that id (e.g. a removed custom field). */
    OrderableField getOrderableField();
}
