/* Stand-in of Jira for MiniWiki: the plain IssueTypeScreenScheme. */
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.standin.Named;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import org.ofbiz.core.entity.GenericValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IssueTypeScreenSchemeImpl extends Named implements IssueTypeScreenScheme
{
    private final IssueTypeScreenSchemeManager issueTypeScreenSchemeManager;
    private final List<IssueTypeScreenSchemeEntity> entities = new ArrayList<IssueTypeScreenSchemeEntity>();

    /** The GenericValue is not used by the stand-in (pass null). */
    public IssueTypeScreenSchemeImpl(IssueTypeScreenSchemeManager issueTypeScreenSchemeManager, GenericValue genericValue)
    {
        this.issueTypeScreenSchemeManager = issueTypeScreenSchemeManager;
    }

    public boolean isDefault()
    {
        return DEFAULT_SCHEME_ID.equals(id);
    }

    public synchronized Collection<IssueTypeScreenSchemeEntity> getEntities()
    {
        return new ArrayList<IssueTypeScreenSchemeEntity>(entities);
    }

    public synchronized IssueTypeScreenSchemeEntity getEntity(String issueTypeId)
    {
        for (IssueTypeScreenSchemeEntity entity : entities)
        {
            if (issueTypeId == null ? entity.getIssueTypeId() == null : issueTypeId.equals(entity.getIssueTypeId()))
            {
                return entity;
            }
        }
        return null;
    }

    public void addEntity(IssueTypeScreenSchemeEntity entity)
    {
        if (id == null)
        {
            store();
        }
        synchronized (this)
        {
            removeEntity(entity.getIssueTypeId());
            entity.setIssueTypeScreenScheme(this);
            entities.add(entity);
        }
    }

    public synchronized void removeEntity(String issueTypeId)
    {
        IssueTypeScreenSchemeEntity entity = getEntity(issueTypeId);
        if (entity != null)
        {
            entities.remove(entity);
        }
    }

    public synchronized FieldScreenScheme getEffectiveFieldScreenScheme(IssueType issueType)
    {
        IssueTypeScreenSchemeEntity entity = issueType == null ? null : getEntity(issueType.getId());
        if (entity == null)
        {
            entity = getEntity(null);
        }
        return entity == null ? null : entity.getFieldScreenScheme();
    }

    public Collection<Project> getProjects()
    {
        return issueTypeScreenSchemeManager.getProjects(this);
    }

    public void store()
    {
        if (id == null || issueTypeScreenSchemeManager.getIssueTypeScreenScheme(id) == null)
        {
            issueTypeScreenSchemeManager.createIssueTypeScreenScheme(this);
        }
        else
        {
            issueTypeScreenSchemeManager.updateIssueTypeScreenScheme(this);
        }
    }

    public void remove()
    {
        if (id != null)
        {
            issueTypeScreenSchemeManager.removeIssueTypeScreenScheme(this);
        }
    }
}
