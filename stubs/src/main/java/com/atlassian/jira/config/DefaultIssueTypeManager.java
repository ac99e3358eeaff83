package com.atlassian.jira.config;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.issuetype.IssueTypeImpl;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: issue types, kept by DefaultConstantsManager. */
public class DefaultIssueTypeManager implements IssueTypeManager
{
    private DefaultConstantsManager constants()
    {
        return (DefaultConstantsManager) ComponentAccessor.getConstantsManager();
    }

    private IssueType create(String name, String description, String iconUrl, boolean subTask)
    {
        if (name == null || name.trim().length() == 0)
        {
            throw new IllegalArgumentException("An issue type needs a name");
        }
        for (IssueType existing : getIssueTypes())
        {
            if (existing.getName().equalsIgnoreCase(name))
            {
                throw new IllegalStateException("An issue type with the name '" + name + "' exists already");
            }
        }
        DefaultConstantsManager constants = constants();
        IssueType issueType = new IssueTypeImpl(constants.nextId(), name, description,
                iconUrl != null ? iconUrl : "/images/icons/issuetypes/genericissue.png",
                (long) (getIssueTypes().size() + 1), subTask);
        constants.addIssueType(issueType);
        return issueType;
    }

    public IssueType createIssueType(String name, String description, String iconUrl)
    {
        return create(name, description, iconUrl, false);
    }

    public IssueType createIssueType(String name, String description, Long avatarId)
    {
        IssueType issueType = create(name, description, null, false);
        ((IssueTypeImpl) issueType).setAvatarId(avatarId);
        return issueType;
    }

    public IssueType createSubTaskIssueType(String name, String description, String iconUrl)
    {
        return create(name, description, iconUrl, true);
    }

    public Collection<IssueType> getIssueTypes()
    {
        return constants().getAllIssueTypeObjects();
    }

    public IssueType getIssueType(String id)
    {
        return constants().getIssueType(id);
    }

    public void updateIssueType(IssueType issueType, String name, String description, Long avatarId)
    {
        IssueType stored = getIssueType(issueType.getId());
        if (stored instanceof IssueTypeImpl)
        {
            ((IssueTypeImpl) stored).setName(name);
            ((IssueTypeImpl) stored).setDescription(description);
            if (avatarId != null)
            {
                ((IssueTypeImpl) stored).setAvatarId(avatarId);
            }
        }
    }
}
