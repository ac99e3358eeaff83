/* Stand-in of Jira for MiniWiki: the in-memory WorkflowSchemeManager. */
package com.atlassian.jira.workflow;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultWorkflowSchemeManager implements WorkflowSchemeManager
{
    private final Map<Long, AssignableWorkflowScheme> schemes = new LinkedHashMap<Long, AssignableWorkflowScheme>();
    /** project id -> scheme id */
    private final Map<Long, Long> associations = new HashMap<Long, Long>();
    private long nextId = 10000;

    public DefaultWorkflowSchemeManager()
    {
    }

    public synchronized AssignableWorkflowScheme getWorkflowSchemeObj(String name)
    {
        for (AssignableWorkflowScheme scheme : schemes.values())
        {
            if (scheme.getName() != null && scheme.getName().equals(name))
            {
                return scheme;
            }
        }
        return null;
    }

    public synchronized AssignableWorkflowScheme getWorkflowSchemeObj(Project project)
    {
        Long schemeId = associations.get(project.getId());
        return schemeId == null ? null : schemes.get(schemeId);
    }

    public synchronized List<AssignableWorkflowScheme> getAssignableSchemes()
    {
        return new ArrayList<AssignableWorkflowScheme>(schemes.values());
    }

    public AssignableWorkflowScheme.Builder assignableBuilder()
    {
        return new AssignableWorkflowScheme.Builder(null);
    }

    public synchronized AssignableWorkflowScheme createScheme(AssignableWorkflowScheme scheme)
    {
        if (scheme.getName() == null || getWorkflowSchemeObj(scheme.getName()) != null)
        {
            throw new IllegalArgumentException("A workflow scheme needs a name not used yet: " + scheme.getName());
        }
        AssignableWorkflowScheme stored = new AssignableWorkflowScheme(nextId++, scheme.getName(), scheme.getDescription(),
                scheme.getConfiguredDefaultWorkflow(), scheme.getMappings());
        schemes.put(stored.getId(), stored);
        return stored;
    }

    public synchronized AssignableWorkflowScheme updateWorkflowScheme(AssignableWorkflowScheme scheme)
    {
        if (scheme.getId() == null || !schemes.containsKey(scheme.getId()))
        {
            throw new IllegalArgumentException("No workflow scheme with id " + scheme.getId());
        }
        schemes.put(scheme.getId(), scheme);
        return scheme;
    }

    public synchronized void deleteWorkflowScheme(AssignableWorkflowScheme scheme)
    {
        schemes.remove(scheme.getId());
        associations.values().removeAll(Collections.singleton(scheme.getId()));
    }

    public synchronized void addSchemeToProject(Project project, AssignableWorkflowScheme scheme)
    {
        associations.put(project.getId(), scheme.getId());
    }

    public synchronized void removeSchemesFromProject(Project project)
    {
        associations.remove(project.getId());
    }

    public List<Project> getProjectsUsing(AssignableWorkflowScheme scheme)
    {
        List<Project> result = new ArrayList<Project>();
        for (Project project : ComponentAccessor.getProjectManager().getProjectObjects())
        {
            AssignableWorkflowScheme used = getWorkflowSchemeObj(project);
            if (used != null && used.getId().equals(scheme.getId()))
            {
                result.add(project);
            }
        }
        return result;
    }
}
