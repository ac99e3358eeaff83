/*
 * getReporterId and getAssigneeId below always give null here, because no setter in this class
 * writes "reporter" or "assignee". Jira's class fills them through setReporterId and
 * setAssigneeId.
 */
package com.atlassian.jira.issue;

import java.util.LinkedHashMap;
import java.util.Map;

/* Stand-in of Jira for MiniWiki: field values by field id, as the issue forms send them. */
public class IssueInputParametersImpl implements IssueInputParameters
{
    private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();

    public IssueInputParametersImpl()
    {
    }

    private IssueInputParameters set(String fieldId, String value)
    {
        parameters.put(fieldId, new String[] {value});
        return this;
    }

    private String get(String fieldId)
    {
        String[] values = parameters.get(fieldId);
        return values == null || values.length == 0 ? null : values[0];
    }

    public IssueInputParameters setProjectId(Long projectId)
    {
        return set("pid", projectId == null ? null : projectId.toString());
    }

    public IssueInputParameters setIssueTypeId(String issueTypeId)
    {
        return set("issuetype", issueTypeId);
    }

    public IssueInputParameters setSummary(String summary)
    {
        return set("summary", summary);
    }

    public IssueInputParameters setDescription(String description)
    {
        return set("description", description);
    }

    public IssueInputParameters setPriorityId(String priorityId)
    {
        return set("priority", priorityId);
    }

    public Long getProjectId()
    {
        String value = get("pid");
        return value == null ? null : Long.valueOf(value);
    }

    public String getIssueTypeId()
    {
        return get("issuetype");
    }

    public String getSummary()
    {
        return get("summary");
    }

    public String getDescription()
    {
        return get("description");
    }

    public String getReporterId()
    {
        return get("reporter");
    }

    public String getAssigneeId()
    {
        return get("assignee");
    }

    public String getPriorityId()
    {
        return get("priority");
    }

    public String[] getCustomFieldValue(String fieldId)
    {
        return parameters.get(fieldId);
    }

    public boolean isFieldSet(String fieldId)
    {
        return parameters.containsKey("project".equals(fieldId) ? "pid" : fieldId);
    }

    public Map<String, String[]> getActionParameters()
    {
        return new LinkedHashMap<String, String[]>(parameters);
    }
}
