/* Stand-in of Jira for MiniWiki: translates through the logged-in user's I18nHelper (the plug-in's i18n properties). */
package com.atlassian.sal.api.message;

import com.atlassian.jira.component.ComponentAccessor;

import java.io.Serializable;

public class DefaultI18nResolver implements I18nResolver
{
    public String getText(String key)
    {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper().getText(key);
    }

    public String getText(String key, Serializable... arguments)
    {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper().getText(key, (Object[]) arguments);
    }
}
