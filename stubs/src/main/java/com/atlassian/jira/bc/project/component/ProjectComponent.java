package com.atlassian.jira.bc.project.component;

/** Stand-in of Jira for MiniWiki: a project component. */
public interface ProjectComponent
{
    Long getId();

    String getName();

    String getDescription();

    String getLead();

    Long getProjectId();
}
