/* Stand-in of Jira for MiniWiki: who may change a managed configuration item. */
package com.atlassian.jira.config.managedconfiguration;

public enum ConfigurationItemAccessLevel
{
    ADMIN,
    SYS_ADMIN,
    LOCKED
}
