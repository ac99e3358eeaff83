package com.atlassian.jira.project;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: the projects in memory, ids from 10000 on. */
public class DefaultProjectManager implements ProjectManager
{
    private final Map<Long, ProjectImpl> projects = new LinkedHashMap<Long, ProjectImpl>();
    private long nextId = 10000;

    /** Stand-in extra: adds a project; the lead is a user name. Returns the existing project if the key is taken. */
    public synchronized Project addProject(String key, String name, String leadName, String description)
    {
        Project existing = getProjectObjByKey(key);
        if (existing != null)
        {
            return existing;
        }
        ApplicationUser lead = leadName == null ? null : ComponentAccessor.getUserManager().getUserByName(leadName);
        ProjectImpl project = new ProjectImpl(nextId++, key.toUpperCase(), name,
                lead != null ? lead.getKey() : leadName, description);
        projects.put(project.getId(), project);
        return project;
    }

    public synchronized Project getProjectObj(Long id)
    {
        return id == null ? null : projects.get(id);
    }

    public synchronized Project getProjectObjByKey(String key)
    {
        if (key != null)
        {
            for (ProjectImpl project : projects.values())
            {
                if (project.getKey().equals(key))
                {
                    return project;
                }
            }
        }
        return null;
    }

    public Project getProjectByCurrentKey(String key)
    {
        // Keys never change in this stub, so this is the same lookup as getProjectObjByKey; Jira
        // tells the two apart because it keeps a project's former keys.
        return getProjectObjByKey(key);
    }

    public synchronized Project getProjectByCurrentKeyIgnoreCase(String key)
    {
        if (key != null)
        {
            for (ProjectImpl project : projects.values())
            {
                if (project.getKey().equalsIgnoreCase(key))
                {
                    return project;
                }
            }
        }
        return null;
    }

    public synchronized List<Project> getProjectObjects()
    {
        return new ArrayList<Project>(projects.values());
    }
}
