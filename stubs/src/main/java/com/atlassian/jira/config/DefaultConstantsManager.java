package com.atlassian.jira.config;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.issuetype.IssueTypeImpl;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.priority.PriorityImpl;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.resolution.ResolutionImpl;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.StatusImpl;
import com.atlassian.jira.issue.status.category.StatusCategoryImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: all issue constants in memory. */
public class DefaultConstantsManager implements ConstantsManager
{
    private final Map<String, IssueType> issueTypes = new LinkedHashMap<String, IssueType>();
    private final Map<String, Status> statuses = new LinkedHashMap<String, Status>();
    private final Map<String, Priority> priorities = new LinkedHashMap<String, Priority>();
    private final Map<String, Resolution> resolutions = new LinkedHashMap<String, Resolution>();
    private long nextId = 10100;

    public DefaultConstantsManager()
    {
        addIssueType(new IssueTypeImpl("1", "Task", "A task that needs to be done.", "/images/icons/issuetypes/task.png", 1L, false));
        addIssueType(new IssueTypeImpl("2", "Sub-task", "The sub-task of the issue", "/images/icons/issuetypes/subtask.png", 2L, true));
        addStatus(new StatusImpl("1", "Open", "The issue is open.", "/images/icons/statuses/open.png", 1L, StatusCategoryImpl.TO_DO));
        addStatus(new StatusImpl("3", "In Progress", "The issue is being worked on.", "/images/icons/statuses/inprogress.png", 2L, StatusCategoryImpl.IN_PROGRESS));
        addStatus(new StatusImpl("10001", "Done", "Work on the issue is done.", "/images/icons/statuses/closed.png", 3L, StatusCategoryImpl.COMPLETE));
        priorities.put("2", new PriorityImpl("2", "High", "Serious problem.", "/images/icons/priorities/high.svg", 1L, "#f15c75"));
        priorities.put("3", new PriorityImpl("3", "Medium", "Has the potential to affect progress.", "/images/icons/priorities/medium.svg", 2L, "#f79232"));
        priorities.put("4", new PriorityImpl("4", "Low", "Minor problem or easily worked around.", "/images/icons/priorities/low.svg", 3L, "#707070"));
        resolutions.put("1", new ResolutionImpl("1", "Done", "Work has been completed.", 1L));
    }

    /** Stand-in extra: a fresh id for a new constant. */
    public synchronized String nextId()
    {
        return String.valueOf(nextId++);
    }

    /** Stand-in extra (IssueTypeManager). */
    public synchronized void addIssueType(IssueType issueType)
    {
        issueTypes.put(issueType.getId(), issueType);
    }

    /** Stand-in extra (StatusManager). */
    public synchronized void addStatus(Status status)
    {
        statuses.put(status.getId(), status);
    }

    public synchronized IssueConstant getConstantObject(String constantType, String id)
    {
        if (ISSUE_TYPE_CONSTANT_TYPE.equals(constantType))
        {
            return issueTypes.get(id);
        }
        if (STATUS_CONSTANT_TYPE.equals(constantType))
        {
            return statuses.get(id);
        }
        if (PRIORITY_CONSTANT_TYPE.equals(constantType))
        {
            return priorities.get(id);
        }
        if (RESOLUTION_CONSTANT_TYPE.equals(constantType))
        {
            return resolutions.get(id);
        }
        return null;
    }

    public synchronized Collection<IssueType> getAllIssueTypeObjects()
    {
        return new ArrayList<IssueType>(issueTypes.values());
    }

    public synchronized IssueType getIssueType(String id)
    {
        return id == null ? null : issueTypes.get(id);
    }

    /** Nothing is cached apart from the one map, so there is nothing to refresh. */
    public void refreshIssueTypes()
    {
    }

    public synchronized Collection<Status> getStatuses()
    {
        return new ArrayList<Status>(statuses.values());
    }

    public synchronized Status getStatus(String id)
    {
        return id == null ? null : statuses.get(id);
    }

    public synchronized Priority getPriorityObject(String id)
    {
        return id == null ? null : priorities.get(id);
    }

    public Priority getDefaultPriority()
    {
        // Always the priority with id 3 in this stub, while Jira returns the priority chosen as
        // the default in its configuration.
        return getPriorityObject("3");
    }

    public Priority getDefaultPriorityObject()
    {
        return getDefaultPriority();
    }
}
