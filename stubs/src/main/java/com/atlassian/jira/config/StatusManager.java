package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: statuses. */
public interface StatusManager
{
    Collection<Status> getStatuses();

    Status getStatus(String id);

    Status createStatus(String name, String description, String iconUrl);
}
