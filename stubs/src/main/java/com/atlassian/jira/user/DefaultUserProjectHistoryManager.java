/*
 * Keeps each user's project history only in memory, so it is lost on restart, unlike Jira, which
 * stores it through its user history manager.
 */
package com.atlassian.jira.user;

import com.atlassian.jira.bc.project.ProjectAction;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: project history per user key (project ids, most recent first). */
public class DefaultUserProjectHistoryManager implements UserProjectHistoryManager
{
    private static final int MAX = 50;
    private final Map<String, LinkedList<Long>> history = new HashMap<String, LinkedList<Long>>();

    public synchronized void addProjectToHistory(ApplicationUser user, Project project)
    {
        if (project == null)
        {
            return;
        }
        String key = user == null ? "" : user.getKey();
        LinkedList<Long> ids = history.get(key);
        if (ids == null)
        {
            ids = new LinkedList<Long>();
            history.put(key, ids);
        }
        ids.remove(project.getId());
        ids.addFirst(project.getId());
        while (ids.size() > MAX)
        {
            ids.removeLast();
        }
    }

    public List<Project> getProjectHistoryWithPermissionChecks(ProjectAction projectAction, ApplicationUser user)
    {
        List<Long> ids;
        synchronized (this)
        {
            LinkedList<Long> list = history.get(user == null ? "" : user.getKey());
            ids = list == null ? new ArrayList<Long>() : new ArrayList<Long>(list);
        }
        List<Project> projects = new ArrayList<Project>();
        for (Long id : ids)
        {
            Project project = ComponentAccessor.getProjectManager().getProjectObj(id);
            if (project != null && ComponentAccessor.getPermissionManager().hasPermission(projectAction.getPermission(), project, user))
            {
                projects.add(project);
            }
        }
        return projects;
    }
}
