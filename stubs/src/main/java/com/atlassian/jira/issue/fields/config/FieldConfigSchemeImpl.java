/* Stand-in of Jira for MiniWiki: the FieldConfigScheme kept by the FieldConfigSchemeManager. */
package com.atlassian.jira.issue.fields.config;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.context.ProjectContext;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FieldConfigSchemeImpl implements FieldConfigScheme
{
    private final Long id;
    private String name;
    private String description;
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

    public Long getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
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

    public synchronized List<JiraContextNode> getContexts()
    {
        List<JiraContextNode> contexts = new ArrayList<JiraContextNode>();
        if (global)
        {
            contexts.add(GlobalIssueContext.getInstance());
        }
        for (Project project : projects(projectIds))
        {
            contexts.add(new ProjectContext(project));
        }
        return contexts;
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

    public synchronized boolean isAllIssueTypes()
    {
        return issueTypeIds == null;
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

    @Override
    public String toString()
    {
        return name;
    }
}
