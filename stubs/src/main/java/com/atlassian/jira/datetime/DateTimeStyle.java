package com.atlassian.jira.datetime;

/** Stand-in of Jira for MiniWiki: the date/time formats, each read from an application property. */
public enum DateTimeStyle
{
    COMPLETE("jira.lf.date.complete"),
    ISO_8601_DATE(null),
    ISO_8601_DATE_TIME(null);

    private final String propertyKey;

    DateTimeStyle(String propertyKey)
    {
        this.propertyKey = propertyKey;
    }

    /** The application property holding the pattern, or null for the fixed ISO formats. */
    public String getPropertyKey()
    {
        return propertyKey;
    }
}
