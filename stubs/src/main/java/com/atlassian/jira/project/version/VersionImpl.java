package com.atlassian.jira.project.version;

/** Stand-in of Jira for MiniWiki: the in-memory version. */
public class VersionImpl implements Version
{
    private final Long id;
    private final Long projectId;
    private final String name;
    private final String description;

    public VersionImpl(Long id, Long projectId, String name, String description)
    {
        this.id = id;
        this.projectId = projectId;
        this.name = name;
        this.description = description;
    }

    public Long getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public Long getProjectId() { return projectId; }
    public boolean isArchived() { return false; }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Version && id.equals(((Version) o).getId());
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return name;
    }
}
