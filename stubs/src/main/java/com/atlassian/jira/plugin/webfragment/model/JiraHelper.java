/* Stand-in of Jira for MiniWiki: the request and project a web fragment is shown for. */
package com.atlassian.jira.plugin.webfragment.model;

import com.atlassian.jira.project.Project;

import javax.servlet.http.HttpServletRequest;

public class JiraHelper
{
    private final HttpServletRequest request;
    private final Project project;

    public JiraHelper(HttpServletRequest request, Project project)
    {
        this.request = request;
        this.project = project;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public Project getProject()
    {
        return project;
    }

    public Project getProjectObject()
    {
        return project;
    }
}
