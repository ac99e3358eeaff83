/* Stand-in of Jira for MiniWiki: the global context (all projects). */
package com.atlassian.jira.issue.context;

import com.atlassian.jira.project.Project;

public final class GlobalIssueContext implements JiraContextNode
{
    private static final GlobalIssueContext INSTANCE = new GlobalIssueContext();

    private GlobalIssueContext()
    {
    }

    public static GlobalIssueContext getInstance()
    {
        return INSTANCE;
    }

    public Project getProjectObject()
    {
        return null;
    }

    public Long getProjectId()
    {
        return null;
    }

    @Override
    public String toString()
    {
        return "Global Context";
    }
}
