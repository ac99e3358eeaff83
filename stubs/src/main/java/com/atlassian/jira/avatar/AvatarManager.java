package com.atlassian.jira.avatar;

/* Stand-in of Jira for MiniWiki: the avatars; each type has a default system avatar. */
public interface AvatarManager
{
    Avatar getById(Long avatarId);

    /** The avatar shown for no user (e.g. unassigned). */
    Long getAnonymousAvatarId();

    Long getDefaultAvatarId(Avatar.Type type);

    Avatar create(Avatar.Type type, String owner, String fileName, String contentType);
}
