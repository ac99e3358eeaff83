package com.atlassian.jira.config.properties;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in of Jira for MiniWiki: properties set at run time, else Jira's defaults. */
public class DefaultApplicationProperties implements ApplicationProperties
{
    private static final Map<String, String> DEFAULTS = new HashMap<String, String>();

    static
    {
        DEFAULTS.put("jira.title", "Jira");
        DEFAULTS.put("jira.i18n.default.locale", "en_US");
        DEFAULTS.put("jira.lf.date.complete", "dd/MMM/yy h:mm a");
        DEFAULTS.put("jira.lf.date.dmy", "dd/MMM/yy");
        DEFAULTS.put("jira.lf.date.time", "h:mm a");
        DEFAULTS.put("jira.lf.date.day", "EEEE h:mm a");
        DEFAULTS.put("jira.date.picker.java.format", "d/MMM/yy");
        DEFAULTS.put("jira.date.picker.javascript.format", "%e/%b/%y");
        DEFAULTS.put("jira.date.time.picker.java.format", "dd/MMM/yy h:mm a");
        DEFAULTS.put("jira.date.time.picker.javascript.format", "%e/%b/%y %I:%M %p");
    }

    private final Map<String, String> values = new ConcurrentHashMap<String, String>();

    public String getString(String key)
    {
        return getDefaultBackedString(key);
    }

    public String getDefaultBackedString(String key)
    {
        String value = values.get(key);
        if (value != null)
        {
            return value;
        }
        // Unlike Jira, which has no such fallback, a base URL not set at run time comes from the
        // miniwiki.baseurl system property, else a fixed local default.
        if ("jira.baseurl".equals(key))
        {
            return System.getProperty("miniwiki.baseurl", "http://localhost:2990/jira");
        }
        return DEFAULTS.get(key);
    }

    public void setString(String key, String value)
    {
        if (value == null)
        {
            values.remove(key);
        }
        else
        {
            values.put(key, value);
        }
    }

    public Locale getDefaultLocale()
    {
        return parseLocale(getDefaultBackedString("jira.i18n.default.locale"));
    }

    /** "de_DE" -> Locale("de", "DE"). */
    public static Locale parseLocale(String text)
    {
        if (text == null || text.length() == 0)
        {
            return Locale.US;
        }
        String[] parts = text.split("_", 3);
        if (parts.length == 1)
        {
            return new Locale(parts[0]);
        }
        return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }
}
