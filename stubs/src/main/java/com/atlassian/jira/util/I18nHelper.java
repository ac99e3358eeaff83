/* Stand-in of Jira for MiniWiki: translates i18n keys for one locale. */
package com.atlassian.jira.util;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Locale;

public interface I18nHelper
{
    /** The text of the key, or the key itself when it is unknown. */
    String getText(String key);

    /** The text of the key with {0}, {1}... replaced by the arguments. */
    String getText(String key, Object... arguments);

    Locale getLocale();

    /** Gives the I18nHelper of a locale or a user. */
    interface BeanFactory
    {
        I18nHelper getInstance(Locale locale);

        I18nHelper getInstance(ApplicationUser user);
    }
}
