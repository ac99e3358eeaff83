/* Stand-in of Jira for MiniWiki: a searcher of custom fields (a customfield-searcher module). */
package com.atlassian.jira.issue.customfields;

public interface CustomFieldSearcher
{
    /** The complete module key, e.g. com.atlassian.jira.plugin.system.customfieldtypes:textsearcher. */
    String getKey();
}
