package com.atlassian.jira.security.plugin;

/** Stand-in of Jira for MiniWiki: the key of a project permission, e.g. "BROWSE_PROJECTS". */
public final class ProjectPermissionKey
{
    private final String key;

    public ProjectPermissionKey(String key)
    {
        this.key = key;
    }

    public String permissionKey()
    {
        return key;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ProjectPermissionKey && key.equals(((ProjectPermissionKey) o).key);
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}
