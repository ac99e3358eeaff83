/* Stand-in of Jira for MiniWiki: keeps configuration objects of custom field types by data type and key. */
package com.atlassian.jira.issue.customfields.manager;

public interface GenericConfigManager
{
    void create(String dataType, String key, Object obj);

    void update(String dataType, String key, Object obj);
}
