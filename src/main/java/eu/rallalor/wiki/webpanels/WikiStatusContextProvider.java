/*
 * Collects setup status for a project's wiki and meeting configuration so a status panel can
 * render it. It first reads the project's wiki record to see whether documentation is linked and
 * whether wiki entries exist, and checks for a plugin by its key. It then asks an Installer for
 * unconfigured items, warnings and folder type presence. Project-admin and global-admin
 * permissions are also checked. Failures in that second block are printed and leave the defaults
 * in place, and every result is written to one map under fixed keys.
 */
package eu.rallalor.wiki.webpanels;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.ApplicationProperties;

import eu.rallalor.installer.helper.Installer;
import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WikiStatusContextProvider extends AbstractJiraContextProvider {

    private final ApplicationProperties applicationProperties;
    private final WikiAoServiceImpl wikiAoService;

    public WikiStatusContextProvider(ApplicationProperties applicationProperties, ActiveObjects ao, WikiQueryService wikiQueryService) {
        this.wikiAoService = new WikiAoServiceImpl(ao,wikiQueryService);
        this.applicationProperties = applicationProperties;
    }

    @Override
    public Map getContextMap(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        // The wiki record is dereferenced directly below, so every later flag assumes the project
        // has a wiki object.
        ProjectWikiObj p = wikiAoService.getWikiForProject(jiraHelper.getProjectObject().getKey());
        boolean docuStat = false;
        if(p.getDocumentation() != null)
            docuStat = true;

        boolean pluginStat = false;
        // PluginAccessor.getPlugin returns null for a plugin key that is not installed, so a
        // non-null result means the plugin is present.
        if(ComponentAccessor.getPluginAccessor().getPlugin("com.jiraeditor.jeditor") != null){
            pluginStat = true;
        }

        boolean templateStat = false;
        // Only true when the wiki has at least one entry; a null array and an empty array both
        // give false.
        if(p.getWikiEntries() != null && p.getWikiEntries().length > 0)
            templateStat = true;


        Map<String,Object> contextMap = new HashMap<String, Object>();
        Project project = jiraHelper.getProject();
        // These defaults are what the view sees for any value not reached when the try block
        // throws.
        Boolean isConfigured = false;
        Boolean hasWarnings = false;
        Boolean hasFolder = false;
        Boolean isJiraAdmin = false;
        Boolean allowProjAdmin = false;
        List<String> nonConfiguredMessageList = null;
        List<String> recommendationWarningList = null;

        try
        {
            ApplicationUser currUser = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
            IssueTypeManager issueTypeMgr = ComponentAccessor.getComponent(IssueTypeManager.class);
            Installer installer = new Installer(issueTypeMgr, null, null, null, null, null);

            // Check if everything has been setup (Meeting Issue-Type, Property, etc)
            nonConfiguredMessageList = installer.GetNonConfiguredItems(project);

            // An empty list of unconfigured items is what marks the project as fully configured.
            if(nonConfiguredMessageList.size() == 0)
            {
                isConfigured = true;
            }

            // Get Configuration warnings for the project
            recommendationWarningList = installer.getWarningItems(project);

            if(recommendationWarningList.size() > 0)
            {
                hasWarnings = true;
            }

            // Check if a project has a Folder type added
            if(installer.IsFolderTypeAddedToProject(project))
                hasFolder = true;

            // Check if Meeting configuration is allowed by project administrator
            allowProjAdmin = ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project, currUser);
            // Both conditions must hold: the user must be a project admin and the installer must
            // allow project admins to configure meetings. When the first is false, the installer
            // is not asked.
            if(allowProjAdmin)
                allowProjAdmin = installer.AllowParojectAdminToConfigureMeeting(project);

            // Check if the current user is a JIRA Administrator
            isJiraAdmin = ComponentAccessor.getGlobalPermissionManager().hasPermission(GlobalPermissionKey.ADMINISTER, currUser);
        }
        catch (Exception exp)
        {
            // Values assigned before the failure are kept. For example, if getWarningItems throws,
            // isConfigured may already be true while hasWarnings stays false and
            // recommendationWarningList stays null.
            exp.printStackTrace();
        }

        // The "template" key holds the project key, not a template name.
        contextMap.put("template", jiraHelper.getProjectObject().getKey());
        contextMap.put("doku", docuStat);
        contextMap.put("plugin", pluginStat);
        contextMap.put("baseUrl", jiraHelper.getRequest().getContextPath());
        contextMap.put("projectKey", project.getKey());
        contextMap.put("isConfigured", isConfigured);
        contextMap.put("isJiraAdmin", isJiraAdmin);
        // The context path is published under both "baseUrl" and "baseURL".
        contextMap.put("baseURL", jiraHelper.getRequest().getContextPath());
        contextMap.put("allowProjAdmin", allowProjAdmin);
        contextMap.put("nonConfiguredList", nonConfiguredMessageList);
        contextMap.put("hasWarnings", hasWarnings);
        // The folder-type result is exposed under the key "hasMeeting".
        contextMap.put("hasMeeting", hasFolder);
        contextMap.put("recommendationWarningList", recommendationWarningList);
        return contextMap;

    }
}
