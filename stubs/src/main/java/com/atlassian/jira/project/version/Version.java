package com.atlassian.jira.project.version;

/** Stand-in of Jira for MiniWiki: a project version. */
public interface Version
{
    Long getId();

    String getName();

    String getDescription();

    Long getProjectId();

    boolean isArchived();
}
