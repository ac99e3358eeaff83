package com.atlassian.jira.datetime;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Stand-in of Jira for MiniWiki: formats dates for a user (locale, time zone) in a style. */
public interface DateTimeFormatter
{
    DateTimeFormatter forLoggedInUser();

    DateTimeFormatter withStyle(DateTimeStyle style);

    DateTimeStyle getStyle();

    Locale getLocale();

    TimeZone getZone();

    String format(Date date);
}
