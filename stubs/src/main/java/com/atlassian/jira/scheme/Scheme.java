/* Stand-in of Jira for MiniWiki: a scheme (e.g. a permission scheme) with id, type, name and description. */
package com.atlassian.jira.scheme;

import com.atlassian.jira.standin.Named;

public class Scheme extends Named
{
    private String type;

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
