package com.atlassian.jira.datetime;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Stand-in of Jira for MiniWiki: formats dates by the style's pattern property, the user's locale and time zone. */
public class DefaultDateTimeFormatter implements DateTimeFormatter
{
    private final ApplicationUser user;
    private final DateTimeStyle style;

    public DefaultDateTimeFormatter()
    {
        this(null, DateTimeStyle.COMPLETE);
    }

    private DefaultDateTimeFormatter(ApplicationUser user, DateTimeStyle style)
    {
        this.user = user;
        this.style = style;
    }

    public DateTimeFormatter forLoggedInUser()
    {
        return new DefaultDateTimeFormatter(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), style);
    }

    public DateTimeFormatter withStyle(DateTimeStyle style)
    {
        return new DefaultDateTimeFormatter(user, style);
    }

    public DateTimeStyle getStyle()
    {
        return style;
    }

    public Locale getLocale()
    {
        return ComponentAccessor.getLocaleManager().getLocaleFor(user);
    }

    public TimeZone getZone()
    {
        if (user != null)
        {
            String zone = ComponentAccessor.getUserPreferencesManager().getExtendedPreferences(user).getString("jira.user.timezone");
            if (zone != null && zone.length() > 0)
            {
                return TimeZone.getTimeZone(zone);
            }
        }
        return TimeZone.getDefault();
    }

    public String format(Date date)
    {
        if (date == null)
        {
            return "";
        }
        String pattern;
        if (style == DateTimeStyle.ISO_8601_DATE)
        {
            pattern = "yyyy-MM-dd";
        }
        else if (style == DateTimeStyle.ISO_8601_DATE_TIME)
        {
            pattern = "yyyy-MM-dd'T'HH:mm:ssZ";
        }
        else
        {
            pattern = ComponentAccessor.getApplicationProperties().getDefaultBackedString(style.getPropertyKey());
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, getLocale());
        format.setTimeZone(getZone());
        return format.format(date);
    }
}
