/*
 * Declares only part of Jira's Project interface; getVersions and getAssigneeType, for example,
 * are absent.
 */
package com.atlassian.jira.project;

import com.atlassian.jira.avatar.Avatar;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: a project. */
public interface Project
{
    Long getId();

    String getKey();

    String getName();

    String getDescription();

    String getUrl();

    ApplicationUser getProjectLead();

    String getLeadUserKey();

    String getLeadUserName();

    Avatar getAvatar();

    ProjectCategory getProjectCategoryObject();

    Collection<ProjectComponent> getComponents();

    Collection<IssueType> getIssueTypes();
}
