/*
 * Builds the template context for a project's wiki admin panel. getContextMap checks whether the
 * user is in Jira's administrator list, loads the project's wiki record through the AO service and
 * takes the key of the project whose documentation that wiki points at. It then fetches the wiki's
 * start page and puts its link entries into a map for the panel view, together with the importable
 * and template flags, the request context path and the project key. The service wrapper is built
 * once in the constructor from the injected ActiveObjects and query service, and is reused on
 * every call.
 */
package eu.rallalor.wiki.webpanels;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.ApplicationProperties;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.StartPageObj;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

import java.util.Map;

public class AdminPanelContextProvider extends AbstractJiraContextProvider {

    private final ApplicationProperties applicationProperties;
    private final WikiAoServiceImpl       wikiAoService;

    public AdminPanelContextProvider(ApplicationProperties applicationProperties, ActiveObjects ao, WikiQueryService wikiQueryService) {
        this.wikiAoService = new WikiAoServiceImpl(ao,wikiQueryService);
        this.applicationProperties = applicationProperties;
    }

    /**
     * The admin flag is a membership test against the global Jira administrators list, not a
     * project permission check, so project admins who are not Jira admins get false.
     */
    public Map getContextMap(ApplicationUser applicationUser, JiraHelper jiraHelper) {
        boolean admin = false;
        if(ComponentAccessor.getUserUtil().getJiraAdministrators().contains(applicationUser))
            admin = true;
        // Stays an empty string when the project has no wiki record or the wiki has no
        // documentation project linked.
        String dokuKey = "";
        ProjectWikiObj p = wikiAoService.getWikiForProject(jiraHelper.getProjectObject().getKey());
        p.getDocumentation();
        if(p != null && p.getDocumentation() != null){
            dokuKey = p.getDocumentation().getProjectkey();
        }

        // The start page is looked up from the wiki object, not from the project key.
        StartPageObj startPageObj = wikiAoService.getProjectStartPage(p);

        Boolean isTemplate = wikiAoService.isTemplate(jiraHelper.getProjectObject().getKey());

        startPageObj.getLinks();

        // EasyMap.build takes alternating key and value arguments. The importable and template
        // flags are read from the service by the current project key, and baseUrl is the servlet
        // context path, not an absolute URL.
        return EasyMap.build("admin",admin,
                "projectKey",jiraHelper.getProjectObject().getKey(),
                "isImportable", wikiAoService.isImportable(jiraHelper.getProjectObject().getKey()),
                "isTemplate", wikiAoService.isTemplate(jiraHelper.getProjectObject().getKey()),
                "baseUrl", jiraHelper.getRequest().getContextPath(),
                "dokuKey",dokuKey,
                "links",startPageObj.getLinks());
    }
}
