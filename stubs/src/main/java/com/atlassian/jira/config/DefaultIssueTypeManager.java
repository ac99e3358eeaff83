package com.atlassian.jira.config;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.issuetype.IssueTypeImpl;
import com.atlassian.jira.project.Project;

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

    /** Removes the type; its issues move to the type newIssueTypeId (when given). */
    public void removeIssueType(String id, String newIssueTypeId)
    {
        IssueType replacement = newIssueTypeId == null ? null : getIssueType(newIssueTypeId);
        if (replacement != null)
        {
            IssueManager issueManager = ComponentAccessor.getIssueManager();
            for (Project project : ComponentAccessor.getProjectManager().getProjectObjects())
            {
                for (Long issueId : issueManager.getIssueIdsForProject(project.getId()))
                {
                    MutableIssue issue = issueManager.getIssueObject(issueId);
                    if (issue != null && id.equals(issue.getIssueTypeId()))
                    {
                        issue.setIssueType(replacement);
                        issueManager.updateIssue(null, issue, EventDispatchOption.DO_NOT_DISPATCH, false);
                    }
                }
            }
        }
        constants().removeIssueType(id);
    }
}
