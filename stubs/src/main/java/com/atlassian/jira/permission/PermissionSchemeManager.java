package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.Scheme;

/** Stand-in of Jira for MiniWiki: permission schemes. */
public interface PermissionSchemeManager
{
    Scheme createSchemeAndEntities(Scheme scheme);
}
