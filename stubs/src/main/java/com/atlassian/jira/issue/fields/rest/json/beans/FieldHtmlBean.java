package com.atlassian.jira.issue.fields.rest.json.beans;

/* Stand-in of Jira for MiniWiki: one field of an edit form: its id, label and the HTML of its edit control. */
public class FieldHtmlBean
{
    private final String id;
    private final String label;
    private final boolean required;
    private final String editHtml;

    public FieldHtmlBean(String id, String label, boolean required, String editHtml)
    {
        this.id = id;
        this.label = label;
        this.required = required;
        this.editHtml = editHtml;
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isRequired()
    {
        return required;
    }

    public String getEditHtml()
    {
        return editHtml;
    }
}
