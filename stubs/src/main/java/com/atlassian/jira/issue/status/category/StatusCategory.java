package com.atlassian.jira.issue.status.category;

/** Stand-in of Jira for MiniWiki: a status category (To Do, In Progress, Done). */
public interface StatusCategory
{
    Long getId();

    String getKey();

    String getName();

    String getColorName();
}
