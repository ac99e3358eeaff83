/* Stand-in of Jira for MiniWiki: a field layout that can be changed and then stored through the FieldLayoutManager. */
package com.atlassian.jira.issue.fields.layout.field;

public interface EditableFieldLayout extends FieldLayout
{
    void setName(String name);

    void setDescription(String description);

    void makeRequired(FieldLayoutItem item);

    void setDescription(FieldLayoutItem item, String description);
}
