package com.atlassian.jira.project.version;

import com.atlassian.jira.project.Project;

import java.util.Collection;
import java.util.List;

/** Stand-in of Jira for MiniWiki: project versions. */
public interface VersionManager
{
    Collection<Version> getAllVersionsForProjects(Collection<Project> projects, boolean includeArchived);

    List<Version> getVersions(Long projectId);
}
