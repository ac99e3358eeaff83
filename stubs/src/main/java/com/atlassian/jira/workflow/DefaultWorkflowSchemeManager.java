/* Stand-in of Jira for MiniWiki: the in-memory WorkflowSchemeManager. */
package com.atlassian.jira.workflow;

import com.atlassian.jira.project.Project;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Schemes are held only in this object's memory, unlike Jira, which stores them in its database.
 */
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
}
