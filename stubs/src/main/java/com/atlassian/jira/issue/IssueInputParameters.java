package com.atlassian.jira.issue;

import java.util.Map;

/* Stand-in of Jira for MiniWiki: the field values given to IssueService's create and update; only set fields count. */
public interface IssueInputParameters
{
    IssueInputParameters setProjectId(Long projectId);

    IssueInputParameters setIssueTypeId(String issueTypeId);

    IssueInputParameters setSummary(String summary);

    IssueInputParameters setDescription(String description);

    IssueInputParameters setPriorityId(String priorityId);

    Long getProjectId();

    String getIssueTypeId();

    String getSummary();

    String getDescription();

    String getReporterId();

    String getAssigneeId();

    String getPriorityId();

    String[] getCustomFieldValue(String fieldId);

    /** Whether the field (by id: "summary", "description", ..., "customfield_n") was set. */
    boolean isFieldSet(String fieldId);

    Map<String, String[]> getActionParameters();
}
