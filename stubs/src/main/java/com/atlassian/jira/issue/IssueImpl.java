/*
 * Keeps the issue's values in plain fields, with no database row behind them as Jira's IssueImpl
 * has, so there is no getGenericValue here, and fix versions are copied and handed out but have no
 * setter.
 */
package com.atlassian.jira.issue;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.component.ComponentAccessor;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in of Jira for MiniWiki: the issue record. */
public class IssueImpl implements MutableIssue
{
    private Long id;
    private String key;
    private Long number;
    private Long projectId;
    private String issueTypeId;
    private String summary;
    private String description;
    private String statusId;
    private String priorityId;
    private Resolution resolution;
    private ApplicationUser reporter;
    private ApplicationUser assignee;
    private Timestamp created;
    private Timestamp updated;
    private Timestamp dueDate;
    private Long estimate;
    private List<ProjectComponent> components = new ArrayList<ProjectComponent>();
    private List<Version> affectedVersions = new ArrayList<Version>();
    private List<Version> fixVersions = new ArrayList<Version>();
    private Set<Label> labels = new LinkedHashSet<Label>();
    private Map<String, Object> customFieldValues = new HashMap<String, Object>();
    private final Map<String, ModifiedValue> modifiedFields = new LinkedHashMap<String, ModifiedValue>();

    public IssueImpl()
    {
    }

    /** A copy of the other issue's values (collections copied, modified fields not). */
    public IssueImpl(Issue other)
    {
        id = other.getId();
        key = other.getKey();
        number = other.getNumber();
        projectId = other.getProjectId();
        issueTypeId = other.getIssueTypeId();
        summary = other.getSummary();
        description = other.getDescription();
        statusId = other.getStatusId();
        resolution = other.getResolution();
        reporter = other.getReporter();
        assignee = other.getAssignee();
        created = other.getCreated();
        updated = other.getUpdated();
        dueDate = other.getDueDate();
        estimate = other.getEstimate();
        components = new ArrayList<ProjectComponent>(other.getComponents());
        affectedVersions = new ArrayList<Version>(other.getAffectedVersions());
        fixVersions = new ArrayList<Version>(other.getFixVersions());
        labels = new LinkedHashSet<Label>(other.getLabels());
        if (other instanceof IssueImpl)
        {
            priorityId = ((IssueImpl) other).priorityId;
            customFieldValues = new HashMap<String, Object>(((IssueImpl) other).customFieldValues);
        }
        else
        {
            priorityId = other.getPriority() == null ? null : other.getPriority().getId();
        }
    }

    // ---- values the IssueManager sets when it stores

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setNumber(Long number)
    {
        this.number = number;
    }

    /** Custom field values by custom field id, as stored. */
    public Map<String, Object> getCustomFieldValues()
    {
        return new HashMap<String, Object>(customFieldValues);
    }

    // ---- Issue

    public Long getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public Long getNumber()
    {
        return number;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getDescription()
    {
        return description;
    }

    public Project getProjectObject()
    {
        return projectId == null ? null : ComponentAccessor.getProjectManager().getProjectObj(projectId);
    }

    public Long getProjectId()
    {
        return projectId;
    }

    public IssueType getIssueType()
    {
        return issueTypeId == null ? null : ComponentAccessor.getConstantsManager().getIssueType(issueTypeId);
    }

    public IssueType getIssueTypeObject()
    {
        return getIssueType();
    }

    public String getIssueTypeId()
    {
        return issueTypeId;
    }

    public Status getStatus()
    {
        return statusId == null ? null : ComponentAccessor.getConstantsManager().getStatus(statusId);
    }

    public String getStatusId()
    {
        return statusId;
    }

    public Priority getPriority()
    {
        return priorityId == null ? null : ComponentAccessor.getConstantsManager().getPriorityObject(priorityId);
    }

    public Resolution getResolution()
    {
        return resolution;
    }

    public ApplicationUser getReporter()
    {
        return reporter;
    }

    public String getReporterId()
    {
        return reporter == null ? null : reporter.getKey();
    }

    public ApplicationUser getAssignee()
    {
        return assignee;
    }

    public String getAssigneeId()
    {
        return assignee == null ? null : assignee.getKey();
    }

    public Timestamp getCreated()
    {
        return created;
    }

    public Timestamp getUpdated()
    {
        return updated;
    }

    public Timestamp getDueDate()
    {
        return dueDate;
    }

    public Long getEstimate()
    {
        return estimate;
    }

    public Collection<ProjectComponent> getComponents()
    {
        return new ArrayList<ProjectComponent>(components);
    }

    public Collection<Version> getAffectedVersions()
    {
        return new ArrayList<Version>(affectedVersions);
    }

    public Collection<Version> getFixVersions()
    {
        return new ArrayList<Version>(fixVersions);
    }

    public Set<Label> getLabels()
    {
        return new LinkedHashSet<Label>(labels);
    }

    /**
     * Reads only this object's own map, keyed by the field's id, so a value set on no copy is
     * null; Jira's IssueImpl asks the custom field itself for the stored value when the issue
     * holds none.
     */
    public Object getCustomFieldValue(CustomField customField)
    {
        return customField == null ? null : customFieldValues.get(customField.getId());
    }

    public Collection<Attachment> getAttachments()
    {
        if (id == null)
        {
            return new ArrayList<Attachment>();
        }
        return new ArrayList<Attachment>(ComponentAccessor.getAttachmentManager().getAttachments(this));
    }

    public IssueRenderContext getIssueRenderContext()
    {
        return new IssueRenderContext(this);
    }

    // ---- MutableIssue

    private void modified(String field, Object oldValue, Object newValue)
    {
        ModifiedValue earlier = modifiedFields.get(field);
        modifiedFields.put(field, new ModifiedValue(earlier == null ? oldValue : earlier.getOldValue(), newValue));
    }

    public void setProjectObject(Project project)
    {
        setProjectId(project == null ? null : project.getId());
    }

    public void setProjectId(Long projectId)
    {
        modified("project", this.projectId, projectId);
        this.projectId = projectId;
    }

    public void setIssueType(IssueType issueType)
    {
        setIssueTypeId(issueType == null ? null : issueType.getId());
    }

    public void setIssueTypeId(String issueTypeId)
    {
        modified("issuetype", this.issueTypeId, issueTypeId);
        this.issueTypeId = issueTypeId;
    }

    public void setSummary(String summary)
    {
        modified("summary", this.summary, summary);
        this.summary = summary;
    }

    public void setDescription(String description)
    {
        modified("description", this.description, description);
        this.description = description;
    }

    public void setStatus(Status status)
    {
        setStatusId(status == null ? null : status.getId());
    }

    public void setStatusId(String statusId)
    {
        modified("status", this.statusId, statusId);
        this.statusId = statusId;
    }

    public void setPriority(Priority priority)
    {
        String newId = priority == null ? null : priority.getId();
        modified("priority", priorityId, newId);
        priorityId = newId;
    }

    public void setPriorityObject(Priority priority)
    {
        setPriority(priority);
    }

    public void setResolution(Resolution resolution)
    {
        modified("resolution", this.resolution, resolution);
        this.resolution = resolution;
    }

    public void setReporter(ApplicationUser reporter)
    {
        modified("reporter", this.reporter, reporter);
        this.reporter = reporter;
    }

    public void setAssignee(ApplicationUser assignee)
    {
        modified("assignee", this.assignee, assignee);
        this.assignee = assignee;
    }

    public void setCreated(Timestamp created)
    {
        this.created = created;
    }

    public void setUpdated(Timestamp updated)
    {
        this.updated = updated;
    }

    public void setDueDate(Timestamp dueDate)
    {
        modified("duedate", this.dueDate, dueDate);
        this.dueDate = dueDate;
    }

    public void setEstimate(Long estimate)
    {
        modified("timeestimate", this.estimate, estimate);
        this.estimate = estimate;
    }

    public void setComponent(Collection<ProjectComponent> components)
    {
        List<ProjectComponent> newValue = components == null ? new ArrayList<ProjectComponent>() : new ArrayList<ProjectComponent>(components);
        modified("components", this.components, newValue);
        this.components = newValue;
    }

    public void setAffectedVersions(Collection<Version> versions)
    {
        List<Version> newValue = versions == null ? new ArrayList<Version>() : new ArrayList<Version>(versions);
        modified("versions", affectedVersions, newValue);
        affectedVersions = newValue;
    }

    public void setLabels(Set<Label> labels)
    {
        Set<Label> newValue = labels == null ? new LinkedHashSet<Label>() : new LinkedHashSet<Label>(labels);
        modified("labels", this.labels, newValue);
        this.labels = newValue;
    }

    public void setCustomFieldValue(CustomField customField, Object value)
    {
        if (customField == null)
        {
            return;
        }
        String fieldId = customField.getId();
        modified(fieldId, customFieldValues.get(fieldId), value);
        if (value == null)
        {
            customFieldValues.remove(fieldId);
        }
        else
        {
            customFieldValues.put(fieldId, value);
        }
    }

    public Map<String, ModifiedValue> getModifiedFields()
    {
        return modifiedFields;
    }

    public void resetModifiedFields()
    {
        modifiedFields.clear();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Issue) || id == null)
        {
            return false;
        }
        return id.equals(((Issue) o).getId());
    }

    @Override
    public int hashCode()
    {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    @Override
    public String toString()
    {
        return key == null ? "(new issue) " + summary : key;
    }
}
