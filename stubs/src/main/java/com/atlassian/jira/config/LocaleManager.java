package com.atlassian.jira.config;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Locale;
import java.util.Set;

/** Stand-in of Jira for MiniWiki: installed languages and each user's locale. */
public interface LocaleManager
{
    Set<Locale> getInstalledLocales();

    Locale getLocaleFor(ApplicationUser user);
}
