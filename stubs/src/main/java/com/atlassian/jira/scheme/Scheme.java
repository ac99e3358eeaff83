/* Stand-in of Jira for MiniWiki: a scheme (e.g. a permission scheme) with id, type, name and description. */
package com.atlassian.jira.scheme;

public class Scheme
{
    private Long id;
    private String type;
    private String name;
    private String description;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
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
}
