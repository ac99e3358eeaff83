package com.atlassian.jira.datetime;

/** Stand-in of Jira for MiniWiki: the date/time formats, each read from an application property. */
public enum DateTimeStyle
{
    RELATIVE("jira.lf.date.complete"),
    COMPLETE("jira.lf.date.complete"),
    DATE("jira.lf.date.dmy"),
    TIME("jira.lf.date.time"),
    DAY("jira.lf.date.day"),
    DATE_PICKER("jira.date.picker.java.format"),
    DATE_TIME_PICKER("jira.date.time.picker.java.format"),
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
