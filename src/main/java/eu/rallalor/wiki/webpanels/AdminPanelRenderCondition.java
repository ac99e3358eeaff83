/*
 * Decides whether the wiki admin panel is shown. It only shows the panel to the logged-in user
 * when that user has the project administer permission on the project in the fragment context. The
 * project comes from the context map's "project" entry, and the user comes from Jira's
 * authentication context. Any exception raised while checking is printed and counts as no
 * permission, so the panel stays hidden.
 */
package eu.rallalor.wiki.webpanels;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import java.util.Map;

public class AdminPanelRenderCondition implements Condition {

    private final PermissionManager permissionManager;

    public AdminPanelRenderCondition(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    /**
     * No configuration parameters are used; the condition depends only on the runtime context.
     */
    @Override
    public void init(Map<String, String> params) throws PluginParseException {

    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        Project project = (Project) context.get("project");


        JiraAuthenticationContext jiraAuthenticationContext = ComponentAccessor.getJiraAuthenticationContext();
        ApplicationUser user = jiraAuthenticationContext.getUser();

        return hasPermission(user, project);
    }

    /**
     * Wraps the permission manager call so that a failure yields false instead of breaking page
     * rendering.
     */
    private boolean hasPermission(ApplicationUser user, Project project) {

        try {
            return this.permissionManager.hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project,user);
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
}
