/*
 * Keeps avatars in memory, numbered from 10000, creating one system default per avatar type and
 * then the anonymous user avatar at construction.
 */
package com.atlassian.jira.avatar;

import java.util.HashMap;
import java.util.Map;

/* Stand-in of Jira for MiniWiki: avatars in memory, starting with a default one per type and the anonymous one. */
public class DefaultAvatarManager implements AvatarManager
{
    private final Map<Long, Avatar> avatars = new HashMap<Long, Avatar>();
    private final Map<Avatar.Type, Long> defaults = new HashMap<Avatar.Type, Long>();
    private final Long anonymousId;
    private long nextId = 10000;

    public DefaultAvatarManager()
    {
        for (Avatar.Type type : Avatar.Type.values())
        {
            defaults.put(type, add(type, null, "default-" + type.getName() + ".png", "image/png", true).getId());
        }
        anonymousId = add(Avatar.Type.USER, null, "anonymous.png", "image/png", true).getId();
    }

    private synchronized Avatar add(Avatar.Type type, String owner, String fileName, String contentType, boolean system)
    {
        Avatar avatar = new AvatarImpl(nextId++, type, owner, fileName, contentType, system);
        avatars.put(avatar.getId(), avatar);
        return avatar;
    }

    public synchronized Avatar getById(Long avatarId)
    {
        return avatarId == null ? null : avatars.get(avatarId);
    }

    public Long getAnonymousAvatarId()
    {
        return anonymousId;
    }

    public synchronized Long getDefaultAvatarId(Avatar.Type type)
    {
        return defaults.get(type);
    }

    public Avatar create(Avatar.Type type, String owner, String fileName, String contentType)
    {
        return add(type, owner, fileName, contentType, false);
    }
}
