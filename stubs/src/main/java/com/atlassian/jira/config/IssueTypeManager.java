package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: creates, renames and removes issue types. */
public interface IssueTypeManager
{
    IssueType createIssueType(String name, String description, String iconUrl);

    IssueType createIssueType(String name, String description, Long avatarId);

    IssueType createSubTaskIssueType(String name, String description, String iconUrl);

    Collection<IssueType> getIssueTypes();

    IssueType getIssueType(String id);

    void updateIssueType(IssueType issueType, String name, String description, Long avatarId);
}
