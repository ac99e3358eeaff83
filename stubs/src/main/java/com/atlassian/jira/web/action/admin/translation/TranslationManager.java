/* Stand-in of Jira for MiniWiki: translations of issue constants (issue types, statuses...) and custom fields per locale. */
package com.atlassian.jira.web.action.admin.translation;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.fields.CustomField;

import java.util.Locale;

public interface TranslationManager
{
    /** prefix e.g. "jira.translation.issuetype" (issue types), "jira.translation.status" (statuses). */
    void setIssueConstantTranslation(IssueConstant issueConstant, String issueConstantPrefix, Locale locale,
            String translatedName, String translatedDesc);

    /** The translated name (name true) or description of the constant in the locale; the constant's own when none. */
    String getIssueConstantTranslation(IssueConstant issueConstant, boolean name, Locale locale);

    void setCustomFieldTranslation(CustomField customField, Locale locale, String translatedName, String translatedDesc);

    /** The translated name, null if none. */
    String getCustomFieldNameTranslation(CustomField customField, Locale locale);

    /** The translated description, null if none. */
    String getCustomFieldDescriptionTranslation(CustomField customField, Locale locale);
}
