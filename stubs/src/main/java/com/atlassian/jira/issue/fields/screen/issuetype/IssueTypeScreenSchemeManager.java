/* Stand-in of Jira for MiniWiki: keeps the issue type screen schemes and which project uses which. */
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.project.Project;

import java.util.Collection;

public interface IssueTypeScreenSchemeManager
{
    Collection<IssueTypeScreenScheme> getIssueTypeScreenSchemes();

    IssueTypeScreenScheme getIssueTypeScreenScheme(Long id);

    /** The project's scheme, the default scheme if it has none of its own. */
    IssueTypeScreenScheme getIssueTypeScreenScheme(Project project);

    /** Keeps the scheme, giving it an id if it has none. */
    void createIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme);

    void updateIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme);

    void removeIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme);

    /** The projects that use the scheme (for the default scheme: all projects without a scheme of their own). */
    Collection<Project> getProjects(IssueTypeScreenScheme issueTypeScreenScheme);
}
