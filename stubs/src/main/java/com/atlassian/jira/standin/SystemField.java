/* Stand-in of Jira for MiniWiki: a system field of issues (summary, description, ...). */
package com.atlassian.jira.standin;

import com.atlassian.jira.issue.fields.OrderableField;

public class SystemField implements OrderableField
{
    private final String id;
    private final String name;

    public SystemField(String id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public String getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof SystemField && ((SystemField) o).id.equals(id);
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return id;
    }
}
