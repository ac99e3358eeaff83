package com.atlassian.jira.standin;

import com.atlassian.jira.issue.IssueConstant;

/** Stand-in of Jira for MiniWiki: common state of issue types, statuses, priorities and resolutions. */
public abstract class AbstractConstant implements IssueConstant
{
    private final String id;
    private String name;
    private String description;
    private String iconUrl;
    private Long sequence;

    protected AbstractConstant(String id, String name, String description, String iconUrl, Long sequence)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
        this.sequence = sequence;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getIconUrl() { return iconUrl; }
    public Long getSequence() { return sequence; }
    /**
     * Returns the plain name, whereas Jira looks up a translation for the user's locale and falls
     * back to the name only when none exists.
     */
    public String getNameTranslation() { return name; }

    public void setName(String name) { this.name = name; }
    public void setDescription(String description) { this.description = description; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setSequence(Long sequence) { this.sequence = sequence; }

    @Override
    public boolean equals(Object o)
    {
        return o != null && o.getClass() == getClass() && id.equals(((AbstractConstant) o).id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
