/* Stand-in of Jira for MiniWiki: a context (global or one project) a custom field configuration applies to. */
package com.atlassian.jira.issue.context;

import com.atlassian.jira.project.Project;

public interface JiraContextNode
{
    /** The project of this context, null for the global context. */
    Project getProjectObject();

    Long getProjectId();
}
