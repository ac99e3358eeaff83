/*
 * Keeps components in memory, reusing a project's component of an equal name on create.
 */
package com.atlassian.jira.bc.project.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: components in memory, ids from 10000 on. */
public class DefaultProjectComponentManager implements ProjectComponentManager
{
    private final Map<Long, ProjectComponent> components = new LinkedHashMap<Long, ProjectComponent>();
    private long nextId = 10000;

    /** Creates a component (or returns the project's component of that name). */
    public synchronized ProjectComponent create(String name, String description, String lead, long assigneeType, Long projectId)
    {
        for (ProjectComponent component : findAllForProject(projectId))
        {
            if (component.getName().equals(name))
            {
                return component;
            }
        }
        // assigneeType is ignored here, while Jira stores it on the component.
        ProjectComponent component = new ProjectComponentImpl(nextId++, name, description, lead, projectId);
        components.put(component.getId(), component);
        return component;
    }

    public synchronized Collection<ProjectComponent> findAllForProject(Long projectId)
    {
        List<ProjectComponent> result = new ArrayList<ProjectComponent>();
        for (ProjectComponent component : components.values())
        {
            if (component.getProjectId().equals(projectId))
            {
                result.add(component);
            }
        }
        return result;
    }

    public synchronized ProjectComponent find(Long id)
    {
        return id == null ? null : components.get(id);
    }
}
