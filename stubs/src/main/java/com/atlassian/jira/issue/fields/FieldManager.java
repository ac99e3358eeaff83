/* Stand-in of Jira for MiniWiki: finds system and custom fields by id. */
package com.atlassian.jira.issue.fields;

import java.util.List;

public interface FieldManager
{
    Field getField(String id);

    OrderableField getOrderableField(String id);

    CustomField getCustomField(String id);

    boolean isCustomField(String id);

    /** System fields, then custom fields. */
    List<OrderableField> getOrderableFields();
}
