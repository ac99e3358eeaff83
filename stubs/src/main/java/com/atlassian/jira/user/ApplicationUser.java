package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

/** Stand-in of Jira for MiniWiki: a Jira user. Two users are equal when their keys are. */
public interface ApplicationUser
{
    String getKey();

    String getName();

    String getUsername();

    String getDisplayName();

    String getEmailAddress();

    Long getId();

    boolean isActive();

    User getDirectoryUser();
}
