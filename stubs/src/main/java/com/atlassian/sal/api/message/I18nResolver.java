/* Stand-in of Jira for MiniWiki: SAL's translation of the plug-in's i18n keys. */
package com.atlassian.sal.api.message;

import java.io.Serializable;

public interface I18nResolver
{
    String getText(String key);

    String getText(String key, Serializable... arguments);
}
