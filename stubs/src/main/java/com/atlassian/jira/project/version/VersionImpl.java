package com.atlassian.jira.project.version;

import com.atlassian.jira.standin.Named;

/** Stand-in of Jira for MiniWiki: the in-memory version. */
public class VersionImpl extends Named implements Version
{
    private final Long projectId;

    public VersionImpl(Long id, Long projectId, String name, String description)
    {
        this.id = id;
        this.projectId = projectId;
        this.name = name;
        this.description = description;
    }

    public Long getProjectId() { return projectId; }
    /**
     * Always false here, whereas Jira's VersionImpl reports the version's stored archived flag.
     */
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
}
