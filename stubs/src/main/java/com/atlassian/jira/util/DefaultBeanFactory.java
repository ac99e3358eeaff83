/* Stand-in of Jira for MiniWiki: the I18nHelper.BeanFactory of ComponentAccessor.getI18nHelperFactory(), one helper per locale. */
package com.atlassian.jira.util;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DefaultBeanFactory implements I18nHelper.BeanFactory
{
    private final Map<Locale, I18nHelper> helpers = new HashMap<Locale, I18nHelper>();

    public synchronized I18nHelper getInstance(Locale locale)
    {
        if (locale == null)
        {
            return ComponentAccessor.getComponent(I18nHelper.class);
        }
        I18nHelper helper = helpers.get(locale);
        if (helper == null)
        {
            helper = new DefaultI18nHelper(locale);
            helpers.put(locale, helper);
        }
        return helper;
    }

    public I18nHelper getInstance(ApplicationUser user)
    {
        return getInstance(ComponentAccessor.getLocaleManager().getLocaleFor(user));
    }
}
