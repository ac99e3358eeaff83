package com.atlassian.query.operator;

/** Stand-in of Jira for MiniWiki: the JQL operators the stand-in evaluates. */
public enum Operator
{
    EQUALS("="),
    LIKE("~");

    private final String displayString;

    Operator(String displayString)
    {
        this.displayString = displayString;
    }

    public String getDisplayString()
    {
        return displayString;
    }
}
