/* Stand-in of Jira for MiniWiki: keeps field layouts (field configurations) and field layout schemes. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;

import java.util.List;

public interface FieldLayoutManager
{
    /** The default field layout. */
    FieldLayout getFieldLayout();

    /** The layout for the issue's project and issue type. */
    FieldLayout getFieldLayout(Issue issue);

    /** The layout the project's field layout scheme gives the issue type; the default layout if none. */
    FieldLayout getFieldLayout(Long projectId, String issueTypeId);

    /** A changeable copy of the layout (null id: the default layout); changes count once stored. */
    EditableFieldLayout getEditableFieldLayout(Long id);

    /** All layouts, the default first. */
    List<EditableFieldLayout> getEditableFieldLayouts();

    void storeEditableFieldLayout(EditableFieldLayout editableFieldLayout);

    EditableFieldLayout storeAndReturnEditableFieldLayout(EditableFieldLayout editableFieldLayout);

    List<FieldLayoutScheme> getFieldLayoutSchemes();

    FieldLayoutScheme createFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme);

    void updateFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme);
}
