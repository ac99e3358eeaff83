package com.atlassian.jira.config;

import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.status.Status;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: issue types, statuses, priorities and resolutions. */
public interface ConstantsManager
{
    String ISSUE_TYPE_CONSTANT_TYPE = "IssueType";
    String STATUS_CONSTANT_TYPE = "Status";
    String PRIORITY_CONSTANT_TYPE = "Priority";
    String RESOLUTION_CONSTANT_TYPE = "Resolution";

    IssueConstant getConstantObject(String constantType, String id);

    Collection<IssueType> getAllIssueTypeObjects();

    IssueType getIssueType(String id);

    void refreshIssueTypes();

    Collection<Status> getStatuses();

    Status getStatus(String id);

    Priority getPriorityObject(String id);

    Priority getDefaultPriority();

    Priority getDefaultPriorityObject();
}
