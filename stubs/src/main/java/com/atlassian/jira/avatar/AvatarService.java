package com.atlassian.jira.avatar;

import com.atlassian.jira.user.ApplicationUser;

import java.net.URI;

/* Stand-in of Jira for MiniWiki: the avatars of users and their URLs. */
public interface AvatarService
{
    /** The user's avatar as remoteUser sees it (the anonymous avatar for no user). */
    Avatar getAvatar(ApplicationUser remoteUser, ApplicationUser avatarUser);

    /** e.g. /secure/useravatar?ownerId=fred&avatarId=10003 (more parameters may be appended with "&"). */
    URI getAvatarURL(ApplicationUser remoteUser, ApplicationUser avatarUser);
}
