package com.atlassian.jira.avatar;

/* Stand-in of Jira for MiniWiki: an avatar record. */
public class AvatarImpl implements Avatar
{
    private final Long id;
    /**
     * The type is stored, but no getter returns it in this stub, unlike Jira's AvatarImpl, which
     * exposes it through getAvatarType.
     */
    private final Type type;
    private final String owner;
    private final String fileName;
    private final String contentType;
    private final boolean systemAvatar;

    public AvatarImpl(Long id, Type type, String owner, String fileName, String contentType, boolean systemAvatar)
    {
        this.id = id;
        this.type = type;
        this.owner = owner;
        this.fileName = fileName;
        this.contentType = contentType;
        this.systemAvatar = systemAvatar;
    }

    public Long getId()
    {
        return id;
    }

    public String getOwner()
    {
        return owner;
    }

    public String getFileName()
    {
        return fileName;
    }

    public String getContentType()
    {
        return contentType;
    }

    public boolean isSystemAvatar()
    {
        return systemAvatar;
    }
}
