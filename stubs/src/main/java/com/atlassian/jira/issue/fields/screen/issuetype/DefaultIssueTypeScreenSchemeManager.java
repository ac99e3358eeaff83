/* Stand-in of Jira for MiniWiki: the in-memory IssueTypeScreenSchemeManager, starting with "Default Issue Type Screen Scheme" (id 1) that gives all issue types the default screen scheme. */
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Schemes are kept only in memory, not in a database as in Jira, and new ids come from a counter
 * starting at 10000 that skips taken ids. No method here adds a project association, so every
 * project resolves to the default scheme. Jira instead associates each project with its chosen
 * scheme.
 */
public class DefaultIssueTypeScreenSchemeManager implements IssueTypeScreenSchemeManager
{
    private final Map<Long, IssueTypeScreenScheme> schemes = new LinkedHashMap<Long, IssueTypeScreenScheme>();
    /** project id -> scheme id */
    private final Map<Long, Long> associations = new HashMap<Long, Long>();
    private long nextId = 10000;
    private boolean initialised;

    public DefaultIssueTypeScreenSchemeManager()
    {
    }

    private void init()
    {
        synchronized (this)
        {
            if (initialised)
            {
                return;
            }
            initialised = true;
        }
        IssueTypeScreenSchemeImpl scheme = new IssueTypeScreenSchemeImpl(this, null);
        scheme.setId(IssueTypeScreenScheme.DEFAULT_SCHEME_ID);
        scheme.setName("Default Issue Type Screen Scheme");
        scheme.setDescription("The default issue type screen scheme");
        synchronized (this)
        {
            schemes.put(scheme.getId(), scheme);
        }
        FieldScreenSchemeManager screenSchemes = ComponentAccessor.getComponent(FieldScreenSchemeManager.class);
        IssueTypeScreenSchemeEntityImpl entity = new IssueTypeScreenSchemeEntityImpl(this, null, screenSchemes, null);
        entity.setIssueTypeId(null);
        entity.setFieldScreenScheme(screenSchemes.getFieldScreenScheme(FieldScreenScheme.DEFAULT_FIELD_SCREEN_SCHEME_ID));
        scheme.addEntity(entity);
    }

    public Collection<IssueTypeScreenScheme> getIssueTypeScreenSchemes()
    {
        init();
        synchronized (this)
        {
            return new ArrayList<IssueTypeScreenScheme>(schemes.values());
        }
    }

    public IssueTypeScreenScheme getIssueTypeScreenScheme(Long id)
    {
        init();
        synchronized (this)
        {
            return schemes.get(id);
        }
    }

    public IssueTypeScreenScheme getIssueTypeScreenScheme(Project project)
    {
        init();
        synchronized (this)
        {
            Long schemeId = associations.get(project.getId());
            IssueTypeScreenScheme scheme = schemeId == null ? null : schemes.get(schemeId);
            return scheme != null ? scheme : schemes.get(IssueTypeScreenScheme.DEFAULT_SCHEME_ID);
        }
    }

    public void createIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme)
    {
        init();
        synchronized (this)
        {
            if (issueTypeScreenScheme.getId() == null)
            {
                while (schemes.containsKey(nextId))
                {
                    nextId++;
                }
                issueTypeScreenScheme.setId(nextId++);
            }
            schemes.put(issueTypeScreenScheme.getId(), issueTypeScreenScheme);
        }
    }

    public synchronized void updateIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme)
    {
        if (issueTypeScreenScheme.getId() != null)
        {
            schemes.put(issueTypeScreenScheme.getId(), issueTypeScreenScheme);
        }
    }

    public synchronized void removeIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme)
    {
        if (!IssueTypeScreenScheme.DEFAULT_SCHEME_ID.equals(issueTypeScreenScheme.getId()))
        {
            schemes.remove(issueTypeScreenScheme.getId());
            associations.values().removeAll(java.util.Collections.singleton(issueTypeScreenScheme.getId()));
        }
    }

    public Collection<Project> getProjects(IssueTypeScreenScheme issueTypeScreenScheme)
    {
        List<Project> result = new ArrayList<Project>();
        for (Project project : ComponentAccessor.getProjectManager().getProjectObjects())
        {
            IssueTypeScreenScheme used = getIssueTypeScreenScheme(project);
            if (used != null && used.getId().equals(issueTypeScreenScheme.getId()))
            {
                result.add(project);
            }
        }
        return result;
    }
}
