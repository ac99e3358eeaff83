package com.atlassian.jira.bc.project.component;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: project components. */
public interface ProjectComponentManager
{
    ProjectComponent create(String name, String description, String lead, long assigneeType, Long projectId);

    Collection<ProjectComponent> findAllForProject(Long projectId);

    ProjectComponent find(Long id);
}
