package com.atlassian.jira.config;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.properties.DefaultApplicationProperties;
import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/** Stand-in of Jira for MiniWiki: English, German and Russian installed; a user's locale is the preference "jira.user.locale", else the default. */
public class DefaultLocaleManager implements LocaleManager
{
    /**
     * A fixed set of three locales here, whereas Jira lists the locales of the language packs
     * installed in the instance.
     */
    public Set<Locale> getInstalledLocales()
    {
        Set<Locale> locales = new LinkedHashSet<Locale>();
        locales.add(new Locale("en", "US"));
        locales.add(new Locale("de", "DE"));
        locales.add(new Locale("ru", "RU"));
        return locales;
    }

    public Locale getLocaleFor(ApplicationUser user)
    {
        if (user != null)
        {
            String preferred = ComponentAccessor.getUserPreferencesManager().getExtendedPreferences(user).getString("jira.user.locale");
            if (preferred != null && preferred.length() > 0)
            {
                return DefaultApplicationProperties.parseLocale(preferred);
            }
        }
        return ComponentAccessor.getApplicationProperties().getDefaultLocale();
    }
}
