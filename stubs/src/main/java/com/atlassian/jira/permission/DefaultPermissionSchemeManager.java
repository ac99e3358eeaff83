package com.atlassian.jira.permission;

import com.atlassian.jira.scheme.Scheme;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of Jira for MiniWiki: keeps the permission schemes created. */
public class DefaultPermissionSchemeManager implements PermissionSchemeManager
{
    private final List<Scheme> schemes = new ArrayList<Scheme>();

    public synchronized Scheme createSchemeAndEntities(Scheme scheme)
    {
        schemes.add(scheme);
        return scheme;
    }
}
