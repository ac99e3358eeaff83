/* Stand-in of Jira for MiniWiki: the id, name and description that schemes, screens and layouts share. */
package com.atlassian.jira.standin;

public abstract class Named
{
    protected Long id;
    protected String name;
    protected String description;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
