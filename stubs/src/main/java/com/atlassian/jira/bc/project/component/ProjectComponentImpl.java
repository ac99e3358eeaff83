package com.atlassian.jira.bc.project.component;

import com.atlassian.jira.standin.Named;

/** Stand-in of Jira for MiniWiki: the in-memory component. */
public class ProjectComponentImpl extends Named implements ProjectComponent
{
    private final String lead;
    private final Long projectId;

    public ProjectComponentImpl(Long id, String name, String description, String lead, Long projectId)
    {
        this.id = id;
        this.name = name;
        this.description = description;
        this.lead = lead;
        this.projectId = projectId;
    }

    public String getLead() { return lead; }
    public Long getProjectId() { return projectId; }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ProjectComponent && id.equals(((ProjectComponent) o).getId());
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }
}
