/* Stand-in of Jira for MiniWiki: the in-memory TranslationManager. */
package com.atlassian.jira.web.action.admin.translation;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Translations are held only in this object's memory, unlike Jira, which stores them in its
 * database.
 */
public class DefaultTranslationManager implements TranslationManager
{
    /** "prefix|id" -> locale -> {name, description} */
    private final Map<String, Map<String, String[]>> translations = new HashMap<String, Map<String, String[]>>();

    public DefaultTranslationManager()
    {
    }

    private static String prefixOf(IssueConstant constant)
    {
        if (constant instanceof IssueType)
        {
            return "jira.translation.issuetype";
        }
        if (constant instanceof Status)
        {
            return "jira.translation.status";
        }
        return "jira.translation." + constant.getClass().getSimpleName().toLowerCase(Locale.ROOT);
    }

    private synchronized void put(String key, Locale locale, String name, String description)
    {
        Map<String, String[]> byLocale = translations.get(key);
        if (byLocale == null)
        {
            byLocale = new HashMap<String, String[]>();
            translations.put(key, byLocale);
        }
        byLocale.put(locale.toString(), new String[] { name, description });
    }

    private synchronized String[] get(String key, Locale locale)
    {
        Map<String, String[]> byLocale = translations.get(key);
        if (byLocale == null || locale == null)
        {
            return null;
        }
        String[] exact = byLocale.get(locale.toString());
        if (exact != null)
        {
            return exact;
        }
        for (Map.Entry<String, String[]> entry : byLocale.entrySet())
        {
            if (entry.getKey().split("_")[0].equals(locale.getLanguage()))
            {
                return entry.getValue();
            }
        }
        return null;
    }

    public void setIssueConstantTranslation(IssueConstant issueConstant, String issueConstantPrefix, Locale locale,
            String translatedName, String translatedDesc)
    {
        String prefix = issueConstantPrefix != null ? issueConstantPrefix : prefixOf(issueConstant);
        put(prefix + "|" + issueConstant.getId(), locale, translatedName, translatedDesc);
    }

    public String getIssueConstantTranslation(IssueConstant issueConstant, boolean name, Locale locale)
    {
        String[] translation = get(prefixOf(issueConstant) + "|" + issueConstant.getId(), locale);
        String value = translation == null ? null : translation[name ? 0 : 1];
        if (value == null || value.length() == 0)
        {
            return name ? issueConstant.getName() : issueConstant.getDescription();
        }
        return value;
    }

    public void setCustomFieldTranslation(CustomField customField, Locale locale, String translatedName, String translatedDesc)
    {
        put("customfield|" + customField.getId(), locale, translatedName, translatedDesc);
    }

    public String getCustomFieldNameTranslation(CustomField customField, Locale locale)
    {
        String[] translation = get("customfield|" + customField.getId(), locale);
        return translation == null || translation[0] == null || translation[0].length() == 0 ? null : translation[0];
    }

    public String getCustomFieldDescriptionTranslation(CustomField customField, Locale locale)
    {
        String[] translation = get("customfield|" + customField.getId(), locale);
        return translation == null || translation[1] == null || translation[1].length() == 0 ? null : translation[1];
    }
}
