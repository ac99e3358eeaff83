package com.atlassian.jira.config.properties;

import java.util.Locale;

/** Stand-in of Jira for MiniWiki: Jira's application properties (base URL, date formats, default locale...). */
public interface ApplicationProperties
{
    String getString(String key);

    String getDefaultBackedString(String key);

    void setString(String key, String value);

    Locale getDefaultLocale();
}
