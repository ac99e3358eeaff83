package com.atlassian.jira.permission;

/** Stand-in of Jira for MiniWiki: the key of a global permission. */
public final class GlobalPermissionKey
{
    /**
     * Only three keys exist in this stub; Jira defines more global permissions.
     */
    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey("ADMINISTER");
    public static final GlobalPermissionKey SYSTEM_ADMIN = new GlobalPermissionKey("SYSTEM_ADMIN");
    public static final GlobalPermissionKey USE = new GlobalPermissionKey("USE");

    private final String key;

    private GlobalPermissionKey(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public String toString()
    {
        return key;
    }
}
