/* Stand-in of Jira for MiniWiki: keeps field layouts (field configurations) and field layout schemes. */
package com.atlassian.jira.issue.fields.layout.field;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.List;

public interface FieldLayoutManager
{
    /** The default field layout. */
    FieldLayout getFieldLayout();

    /** The layout for the issue's project and issue type. */
    FieldLayout getFieldLayout(Issue issue);

    /** The layout the project's field layout scheme gives the issue type; the default layout if none. */
    FieldLayout getFieldLayout(Long projectId, String issueTypeId);

    EditableFieldLayout getEditableDefaultFieldLayout();

    /** A changeable copy of the layout (null id: the default layout); changes count once stored. */
    EditableFieldLayout getEditableFieldLayout(Long id);

    /** All layouts, the default first. */
    List<EditableFieldLayout> getEditableFieldLayouts();

    void storeEditableFieldLayout(EditableFieldLayout editableFieldLayout);

    EditableFieldLayout storeAndReturnEditableFieldLayout(EditableFieldLayout editableFieldLayout);

    void deleteFieldLayout(FieldLayout fieldLayout);

    List<FieldLayoutScheme> getFieldLayoutSchemes();

    FieldLayoutScheme getMutableFieldLayoutScheme(Long schemeId);

    FieldLayoutScheme createFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme);

    void updateFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme);

    void deleteFieldLayoutScheme(FieldLayoutScheme fieldLayoutScheme);

    /** The scheme of the project, null if it uses the default layout for all issue types. */
    FieldLayoutScheme getFieldLayoutSchemeForProject(Project project);

    void addSchemeAssociation(Project project, Long fieldLayoutSchemeId);

    void removeSchemeAssociation(Project project, Long fieldLayoutSchemeId);

    Collection<Project> getProjectsUsing(FieldLayoutScheme fieldLayoutScheme);
}
