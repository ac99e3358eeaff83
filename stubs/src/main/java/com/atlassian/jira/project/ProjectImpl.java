package com.atlassian.jira.project;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in of Jira for MiniWiki: the in-memory project; components, versions and issue types come from their managers. */
public class ProjectImpl implements Project
{
    private final Long id;
    private final String key;
    private String name;
    private String description;
    private String url;
    private String leadUserKey;
    private ProjectCategory projectCategory;
    private Long avatarId;

    public ProjectImpl(Long id, String key, String name, String leadUserKey, String description)
    {
        this.id = id;
        this.key = key;
        this.name = name;
        this.leadUserKey = leadUserKey;
        this.description = description;
    }

    public Long getId() { return id; }
    public String getKey() { return key; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getUrl() { return url; }
    public String getLeadUserKey() { return leadUserKey; }
    public ProjectCategory getProjectCategoryObject() { return projectCategory; }

    /**
     * These setters change the project in place; Jira's ProjectImpl has no such setters, and
     * projects there are updated through ProjectManager.
     */
    public void setName(String name) { this.name = name; }
    public void setDescription(String description) { this.description = description; }
    public void setUrl(String url) { this.url = url; }
    public void setLeadUserKey(String leadUserKey) { this.leadUserKey = leadUserKey; }
    public void setProjectCategory(ProjectCategory projectCategory) { this.projectCategory = projectCategory; }
    public void setAvatarId(Long avatarId) { this.avatarId = avatarId; }

    public ApplicationUser getProjectLead()
    {
        return ComponentAccessor.getUserManager().getUserByKey(leadUserKey);
    }

    public String getLeadUserName()
    {
        ApplicationUser lead = getProjectLead();
        return lead != null ? lead.getName() : leadUserKey;
    }

    /** The project's avatar; the default project avatar unless one was set. */
    public Avatar getAvatar()
    {
        AvatarManager avatars = ComponentAccessor.getAvatarManager();
        return avatars.getById(avatarId != null ? avatarId : avatars.getDefaultAvatarId(Avatar.Type.PROJECT));
    }

    public Collection<ProjectComponent> getComponents()
    {
        return ComponentAccessor.getProjectComponentManager().findAllForProject(id);
    }

    public Collection<IssueType> getIssueTypes()
    {
        return new ArrayList<IssueType>(ComponentAccessor.getIssueTypeSchemeManager().getIssueTypesForProject(this));
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof Project && id.equals(((Project) o).getId());
    }

    @Override
    public int hashCode()
    {
        return id.hashCode();
    }

    @Override
    public String toString()
    {
        return key;
    }
}
