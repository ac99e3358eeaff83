package com.atlassian.jira.config;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.StatusImpl;
import com.atlassian.jira.issue.status.category.StatusCategoryImpl;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: statuses, kept by DefaultConstantsManager; new ones are in category To Do. */
public class DefaultStatusManager implements StatusManager
{
    private DefaultConstantsManager constants()
    {
        return (DefaultConstantsManager) ComponentAccessor.getConstantsManager();
    }

    public Collection<Status> getStatuses()
    {
        return constants().getStatuses();
    }

    public Status getStatus(String id)
    {
        return constants().getStatus(id);
    }

    public Status createStatus(String name, String description, String iconUrl)
    {
        DefaultConstantsManager constants = constants();
        Status status = new StatusImpl(constants.nextId(), name, description, iconUrl,
                (long) (constants.getStatuses().size() + 1), StatusCategoryImpl.TO_DO);
        constants.addStatus(status);
        return status;
    }
}
