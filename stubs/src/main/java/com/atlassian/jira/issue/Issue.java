package com.atlassian.jira.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;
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
import java.util.Set;

/* Stand-in of Jira for MiniWiki: an issue as the host hands it out (a copy of the stored one). */
public interface Issue
{
    Long getId();

    String getKey();

    Long getNumber();

    String getSummary();

    String getDescription();

    Project getProjectObject();

    Long getProjectId();

    IssueType getIssueType();

    IssueType getIssueTypeObject();

    String getIssueTypeId();

    Status getStatus();

    String getStatusId();

    Priority getPriority();

    Resolution getResolution();

    ApplicationUser getReporter();

    String getReporterId();

    ApplicationUser getAssignee();

    String getAssigneeId();

    Timestamp getCreated();

    Timestamp getUpdated();

    Timestamp getDueDate();

    Long getEstimate();

    Collection<ProjectComponent> getComponents();

    Collection<Version> getAffectedVersions();

    Collection<Version> getFixVersions();

    Set<Label> getLabels();

    Object getCustomFieldValue(CustomField customField);

    Collection<Attachment> getAttachments();

    IssueRenderContext getIssueRenderContext();
}
