/* Stand-in of Jira for MiniWiki: the kinds of configuration items an app can manage. */
package com.atlassian.jira.config.managedconfiguration;

public enum ManagedConfigurationItemType
{
    CUSTOM_FIELD,
    WORKFLOW,
    WORKFLOW_SCHEME
}
