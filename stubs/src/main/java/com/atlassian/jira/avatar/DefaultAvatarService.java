/*
 * Looks up a user's avatar by key, giving the anonymous avatar for a null user and the default
 * user avatar when none is recorded.
 */
package com.atlassian.jira.avatar;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/* Stand-in of Jira for MiniWiki: users' avatars (the default user avatar unless one was set) and their URLs. */
public class DefaultAvatarService implements AvatarService
{
    private final Map<String, Long> userAvatars = new HashMap<String, Long>();

    public DefaultAvatarService()
    {
    }

    public synchronized Avatar getAvatar(ApplicationUser remoteUser, ApplicationUser avatarUser)
    {
        AvatarManager avatars = ComponentAccessor.getAvatarManager();
        if (avatarUser == null)
        {
            return avatars.getById(avatars.getAnonymousAvatarId());
        }
        Long id = userAvatars.get(avatarUser.getKey());
        return avatars.getById(id != null ? id : avatars.getDefaultAvatarId(Avatar.Type.USER));
    }

    public URI getAvatarURL(ApplicationUser remoteUser, ApplicationUser avatarUser)
    {
        Avatar avatar = getAvatar(remoteUser, avatarUser);
        try
        {
            String owner = avatarUser == null ? "" : "ownerId=" + URLEncoder.encode(avatarUser.getKey(), "UTF-8") + "&";
            return URI.create("/secure/useravatar?" + owner + "avatarId=" + avatar.getId());
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
