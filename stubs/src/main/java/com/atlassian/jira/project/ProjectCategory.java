package com.atlassian.jira.project;

/** Stand-in of Jira for MiniWiki: a project category. */
public interface ProjectCategory
{
    Long getId();

    String getName();

    String getDescription();
}
