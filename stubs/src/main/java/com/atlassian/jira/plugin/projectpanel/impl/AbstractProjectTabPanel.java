/* Stand-in of Jira for MiniWiki: a project tab panel rendering its view resource with createVelocityParams. */
package com.atlassian.jira.plugin.projectpanel.impl;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.projectpanel.ProjectTabPanel;
import com.atlassian.jira.plugin.projectpanel.ProjectTabPanelModuleDescriptor;
import com.atlassian.jira.project.browse.BrowseContext;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractProjectTabPanel implements ProjectTabPanel
{
    protected ProjectTabPanelModuleDescriptor descriptor;

    public void init(ProjectTabPanelModuleDescriptor descriptor)
    {
        this.descriptor = descriptor;
    }

    public String getHtml(BrowseContext ctx)
    {
        return descriptor.getHtml("view", createVelocityParams(ctx));
    }

    /** The parameters of the view: project, user, i18n. */
    protected Map<String, Object> createVelocityParams(BrowseContext ctx)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("project", ctx.getProject());
        params.put("user", ctx.getUser());
        params.put("i18n", ComponentAccessor.getJiraAuthenticationContext().getI18nHelper());
        return params;
    }
}
