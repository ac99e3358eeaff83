/* Stand-in of Jira for MiniWiki: the project-tabpanel module of a plug-in; renders its resources. */
package com.atlassian.jira.plugin.projectpanel;

import java.util.Map;

public interface ProjectTabPanelModuleDescriptor
{
    /** The module's complete key, "plugin.key:module-key". */
    String getCompleteKey();

    /** Renders the module's velocity resource of this name ("view") with the parameters. */
    String getHtml(String resourceName, Map<String, ?> params);
}
