/*
 * Declares fewer setters than Jira's MutableIssue; there is no setFixVersions, for one, so an
 * issue's fix versions can't be changed through this interface.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/* Stand-in of Jira for MiniWiki: an issue copy that can be changed; changes count only once stored. */
public interface MutableIssue extends Issue
{
    void setProjectObject(Project project);

    void setProjectId(Long projectId);

    void setIssueType(IssueType issueType);

    void setIssueTypeId(String issueTypeId);

    void setSummary(String summary);

    void setDescription(String description);

    void setStatus(Status status);

    void setStatusId(String statusId);

    void setPriority(Priority priority);

    void setPriorityObject(Priority priority);

    void setResolution(Resolution resolution);

    void setReporter(ApplicationUser reporter);

    void setAssignee(ApplicationUser assignee);

    void setCreated(Timestamp created);

    void setUpdated(Timestamp updated);

    void setDueDate(Timestamp dueDate);

    void setEstimate(Long estimate);

    void setComponent(Collection<ProjectComponent> components);

    void setAffectedVersions(Collection<Version> versions);

    void setLabels(Set<Label> labels);

    void setCustomFieldValue(CustomField customField, Object value);

    /** Fields changed on this copy since it was loaded, by field id (custom fields by "customfield_n"). */
    Map<String, ModifiedValue> getModifiedFields();

    void resetModifiedFields();
}
