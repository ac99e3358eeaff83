/* Stand-in of Jira for MiniWiki: a tab on a project's page. */
package com.atlassian.jira.plugin.projectpanel;

import com.atlassian.jira.project.browse.BrowseContext;

public interface ProjectTabPanel
{
    void init(ProjectTabPanelModuleDescriptor descriptor);

    String getHtml(BrowseContext ctx);

    boolean showPanel(BrowseContext ctx);
}
