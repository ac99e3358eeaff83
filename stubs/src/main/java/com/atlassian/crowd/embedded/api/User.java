package com.atlassian.crowd.embedded.api;

/** Stand-in of Jira for MiniWiki: the directory (Crowd) view of a user. */
public interface User
{
    String getName();

    String getDisplayName();

    String getEmailAddress();

    boolean isActive();

    long getDirectoryId();
}
