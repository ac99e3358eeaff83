/* Stand-in of Jira for MiniWiki: the FieldConfigScheme kept by the FieldConfigSchemeManager. */
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.standin.Named;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FieldConfigSchemeImpl extends Named implements FieldConfigScheme
{
    private final String fieldId;
    private boolean global;
    private final List<Long> projectIds = new ArrayList<Long>();
    /** null: all issue types */
    private List<String> issueTypeIds;
    private final FieldConfig config;

    public FieldConfigSchemeImpl(Long id, String name, String description, String fieldId, FieldConfig config)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.fieldId = fieldId;
        this.config = config;
    }

    public String getFieldId()
    {
        return fieldId;
    }

    public synchronized boolean isGlobal()
    {
        return global;
    }

    /** Sets the contexts: the global context, or projects. */
    public synchronized void setContexts(List<JiraContextNode> contexts)
    {
        // This stub changes the scheme in place and keeps no record of the change. Jira's scheme
        // objects have fixed fields once they are built.
        global = false;
        projectIds.clear();
        if (contexts == null)
        {
            return;
        }
        for (JiraContextNode context : contexts)
        {
            if (context == null || context.getProjectId() == null)
            {
                global = true;
            }
            else if (!projectIds.contains(context.getProjectId()))
            {
                projectIds.add(context.getProjectId());
            }
        }
    }

    public synchronized void addProject(Long projectId)
    {
        if (!projectIds.contains(projectId))
        {
            projectIds.add(projectId);
        }
    }

    public synchronized void removeProject(Long projectId)
    {
        projectIds.remove(projectId);
    }

    public synchronized List<Long> getAssociatedProjectIds()
    {
        return new ArrayList<Long>(projectIds);
    }

    public List<Project> getAssociatedProjectObjects()
    {
        if (!isGlobal())
        {
            return projects(getAssociatedProjectIds());
        }
        List<Project> result = new ArrayList<Project>();
        List<FieldConfigScheme> siblings = ComponentAccessor.getFieldConfigSchemeManager().getConfigSchemesForField(fieldId);
        for (Project project : ComponentAccessor.getProjectManager().getProjectObjects())
        {
            boolean own = false;
            for (FieldConfigScheme other : siblings)
            {
                if (other != this && other.getAssociatedProjectIds().contains(project.getId()))
                {
                    own = true;
                }
            }
            if (!own)
            {
                result.add(project);
            }
        }
        return result;
    }

    private static List<Project> projects(List<Long> ids)
    {
        List<Project> result = new ArrayList<Project>();
        for (Long projectId : ids)
        {
            Project project = ComponentAccessor.getProjectManager().getProjectObj(projectId);
            if (project != null)
            {
                result.add(project);
            }
        }
        return result;
    }

    /** Sets the issue type ids, null for all issue types. */
    public synchronized void setIssueTypeIds(Collection<String> ids)
    {
        issueTypeIds = ids == null ? null : new ArrayList<String>(ids);
    }

    public Collection<String> getAssociatedIssueTypeIds()
    {
        List<String> ids = new ArrayList<String>();
        for (IssueType type : getAssociatedIssueTypeObjects())
        {
            ids.add(type.getId());
        }
        return ids;
    }

    public Collection<IssueType> getAssociatedIssueTypeObjects()
    {
        IssueTypeManager issueTypeManager = ComponentAccessor.getComponent(IssueTypeManager.class);
        List<String> ids;
        synchronized (this)
        {
            ids = issueTypeIds == null ? null : new ArrayList<String>(issueTypeIds);
        }
        if (ids == null)
        {
            return new ArrayList<IssueType>(issueTypeManager.getIssueTypes());
        }
        List<IssueType> result = new ArrayList<IssueType>();
        for (String typeId : ids)
        {
            IssueType type = issueTypeManager.getIssueType(typeId);
            if (type != null)
            {
                result.add(type);
            }
        }
        return result;
    }

    public FieldConfig getOneAndOnlyConfig()
    {
        return config;
    }
}
