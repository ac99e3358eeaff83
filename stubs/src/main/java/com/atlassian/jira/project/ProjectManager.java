package com.atlassian.jira.project;

import java.util.List;

/** Stand-in of Jira for MiniWiki: finds projects. */
public interface ProjectManager
{
    Project getProjectObj(Long id);

    Project getProjectObjByKey(String key);

    Project getProjectByCurrentKey(String key);

    Project getProjectByCurrentKeyIgnoreCase(String key);

    List<Project> getProjectObjects();
}
