package eu.rallalor.wiki.tabpanels;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.projectpanel.ProjectTabPanel;
import com.atlassian.jira.plugin.projectpanel.impl.AbstractProjectTabPanel;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.browse.BrowseContext;
import com.atlassian.jira.user.ApplicationUser;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.StartPageObj;
import eu.rallalor.wiki.service.WikiAoService;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wiki Projects Plugin - Project Tab Panel
 *
 */
public class WikiProjectTabpanel extends AbstractProjectTabPanel implements ProjectTabPanel {

    private static final Logger log = LoggerFactory.getLogger(WikiProjectTabpanel.class);

    /**
     * Source - Wiki Ao Service
     */
    private final WikiAoService wikiAoService;

    /**
     * Source - Project Key
     */
    private String projectKey;

    /**
     * Constructor
     *
     * @param activeObjects    -   Service
     * @param wikiQueryService -   Service
     */
    public WikiProjectTabpanel(ActiveObjects activeObjects, WikiQueryService wikiQueryService) {
        // Builds its own service from the injected Active Objects and query services instead of
        // receiving a shared one.
        this.wikiAoService = new WikiAoServiceImpl(activeObjects,wikiQueryService);
    }


    /**
     * Show Tabpanel
     * @param browseContext -   Browse Context
     * @return Boolean      -   UI Display Status
     */
    @Override
    public boolean showPanel(BrowseContext browseContext) {
        // Show always
        return true;
    }

    /**
     * Setup Panel
     *
     * @param browseContext -   Browse Context
     * @return Object Map   -   Parameter object map
     */
    @Override
    public Map<String, Object> createVelocityParams(BrowseContext browseContext) {
        // Starts from the base class parameters so entries the framework expects stay in the map.
        final Map<String, Object> params = super.createVelocityParams(browseContext);

        // Initialize Display Tiles Info
        String projectKey = browseContext.getProject().getKey();
        String baseURL = ComponentAccessor.getWebResourceUrlProvider().getBaseUrl();
        String firstHTMLContent = "";
        String secondHTMLContent = "";

        // Get User and Permissions (23 = project administration permission id)
        ApplicationUser user = browseContext.getUser();
        Project project = ComponentAccessor.getProjectManager().getProjectObjByKey(projectKey);
        boolean userIsProjectAdmin = ComponentAccessor.getPermissionManager().hasPermission(23, project, user);

        // Obtain Project Home Details
        ProjectWikiObj projectWiki = wikiAoService.getWikiForProject(projectKey);
        // The start page is used below without a null check, so a start page must exist for every
        // wiki returned here.
        StartPageObj projectStartPage = wikiAoService.getProjectStartPage(projectWiki);
        // Missing HTML zones become empty strings so the template never receives null.
        if (projectStartPage.getFirstHTMLContent() != null) firstHTMLContent = projectStartPage.getFirstHTMLContent();
        if (projectStartPage.getSecondHTMLContent() != null) secondHTMLContent = projectStartPage.getSecondHTMLContent();

        // Put Parameters
        params.put("projectKey", projectKey);
        params.put("baseUrl", baseURL);
        params.put("tiles", projectStartPage.getLinks());
        params.put("firstHtmlContent", firstHTMLContent);
        params.put("secondHtmlContent", secondHTMLContent);
        params.put("userIsAdmin", userIsProjectAdmin);
        // Absolute configured base URL, unlike baseUrl above, which comes from the web resource
        // provider.
        params.put("fullBaseUrl", ComponentAccessor.getApplicationProperties().getString("jira.baseurl"));
        return params;
    }

    /**
     * @return  -   Project Key
     */
    public String getProjectKey() {
        return projectKey;
    }

    /**
     * Set Project Key onto this Panel
     * @param projectKey -   Project Key
     */
    public void setProjectKey(String projectKey) {
        // createVelocityParams does not read this field; it takes the key from the browse context.
        this.projectKey = projectKey;
    }
}
