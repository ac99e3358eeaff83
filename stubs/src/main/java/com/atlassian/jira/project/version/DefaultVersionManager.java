package com.atlassian.jira.project.version;

import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: versions in memory, ids from 10000 on. */
public class DefaultVersionManager implements VersionManager
{
    private final Map<Long, Version> versions = new LinkedHashMap<Long, Version>();
    private long nextId = 10000;

    /** Stand-in extra: adds a version to a project (or returns the one of that name). */
    public synchronized Version addVersion(Long projectId, String name, String description)
    {
        for (Version version : getVersions(projectId))
        {
            if (version.getName().equals(name))
            {
                return version;
            }
        }
        Version version = new VersionImpl(nextId++, projectId, name, description);
        versions.put(version.getId(), version);
        return version;
    }

    public synchronized Collection<Version> getAllVersionsForProjects(Collection<Project> projects, boolean includeArchived)
    {
        List<Version> result = new ArrayList<Version>();
        for (Project project : projects)
        {
            if (project != null)
            {
                for (Version version : getVersions(project.getId()))
                {
                    if (includeArchived || !version.isArchived())
                    {
                        result.add(version);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Versions come back in the order they were added, whereas Jira orders a project's versions by
     * their sequence.
     */
    public synchronized List<Version> getVersions(Long projectId)
    {
        List<Version> result = new ArrayList<Version>();
        for (Version version : versions.values())
        {
            if (version.getProjectId().equals(projectId))
            {
                result.add(version);
            }
        }
        return result;
    }
}
