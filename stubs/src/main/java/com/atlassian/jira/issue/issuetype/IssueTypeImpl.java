package com.atlassian.jira.issue.issuetype;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.standin.AbstractConstant;

/** Stand-in of Jira for MiniWiki: the in-memory issue type. */
public class IssueTypeImpl extends AbstractConstant implements IssueType
{
    private final boolean subTask;
    private Long avatarId;

    public IssueTypeImpl(String id, String name, String description, String iconUrl, Long sequence, boolean subTask)
    {
        super(id, name, description, iconUrl, sequence);
        this.subTask = subTask;
    }

    public boolean isSubTask() { return subTask; }
    public void setAvatarId(Long avatarId) { this.avatarId = avatarId; }

    /** The issue type's avatar; the default issue type avatar unless one was set. */
    public Avatar getAvatar()
    {
        AvatarManager avatars = ComponentAccessor.getAvatarManager();
        return avatars.getById(avatarId != null ? avatarId : avatars.getDefaultAvatarId(Avatar.Type.ISSUETYPE));
    }
}
