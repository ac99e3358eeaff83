/*
 * Prepares the data for a project's wiki administration page. doDefault first checks the shared
 * license flag, then the login, then looks up the project by projectKey, which request binding
 * sets through setProjectKey before the call. It then fills fields with the avatar, lead,
 * category, URL, admin status, import and template flags, documentation link, editor plugin
 * presence and start page links. The view reads these through the getters.
 */
package eu.rallalor.wiki.projectadmin.webwork;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.message.I18nResolver;

import eu.rallalor.wiki.ao.LinkEntryObj;
import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.StartPageObj;
import eu.rallalor.wiki.init.WikiConstants;
import eu.rallalor.wiki.service.WikiAoService;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

import javax.servlet.http.HttpServletRequest;

@SupportedMethods(value = {RequestMethod.GET, RequestMethod.POST})
public class WikiProjectAdminWebwork extends JiraWebActionSupport {

    // Built in the constructor from ActiveObjects and the query service, and used for all wiki
    // data lookups in doDefault.
    private final WikiAoService wikiAoService;
    private final I18nResolver i18n;
    // A key that matches no project sends the user to the wiki browse page instead of rendering
    // this page.
    String projectKey;
    Boolean admin;
    Boolean isImportable;
    Boolean isTemplate;
    String baseUrl;
    String dokuKey;
    // After a successful doDefault this is never null: it falls back to an empty array when the
    // project has no start page.
    LinkEntryObj[] links;
    boolean doku;
    boolean plugin;
    boolean template;
    long avatarID;
    Project project;
    User lead;
    String projectCategory = null;
    String url = null;
    boolean isURLAvailable;
    boolean isCategoryAvailable;

    public WikiProjectAdminWebwork(ActiveObjects activeObjects, WikiQueryService wikiQueryService, I18nResolver i18n) {
        this.wikiAoService = new WikiAoServiceImpl(activeObjects, wikiQueryService);
        this.i18n = i18n;
    }

    @Override
    public String execute() throws Exception {
        return super.execute();
    }

    public String doDefault() {
        // This local shadows the url field, so redirects use it while the project URL shown on the
        // page is written through this.url.
        String url = null;
        // The flag is set by IsPluginLicensedCondition, so this gate follows the result of the
        // latest license check.
        if(!WikiConstants.IS_LICENSE_VALID) {
            url = "/WikiSearch!license.jspa";
            return getRedirect(url);
        }

        ApplicationUser user = getLoggedInApplicationUser();
        if (user == null) {
            String qs = getHttpRequest().getQueryString();
            // The query string is appended when present so the user comes back to the same project
            // after logging in, e.g. "projectKey=ABC" gives the encoded destination
            // "/secure/WikiProjectAdminAction!default.jspa?projectKey=ABC".
            if (qs == null || qs.length() == 0) {
                url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiProjectAdminAction!default.jspa");
                return getRedirect(url);
            } else {
                url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiProjectAdminAction!default.jspa?" + qs);
                return getRedirect(url);
            }
        } else {

            project = getProjectManager().getProjectObjByKey(projectKey);
            if (project == null) {
                return getRedirect("/secure/WikiBrowseProject!browse.jspa");
            }
            HttpServletRequest request = ExecutingHttpRequest.get();

            //make the project known to the project config request cache
            request.setAttribute("com.atlassian.jira.projectconfig.util.ServletRequestProjectConfigRequestCache" + ":" + "project", this.project);

            avatarID = project.getAvatar().getId();
            lead = project.getProjectLead().getDirectoryUser();
            // The category defaults to the localized "no category" text, and the flag turns true
            // only when the project has a category.
            projectCategory = i18n.getText("wiki-browse-project-nocategory");
            isCategoryAvailable = false;
            ProjectCategory projCat = project.getProjectCategoryObject();
            if(projCat != null) {
                projectCategory = projCat.getName();
                isCategoryAvailable = true;
            }
            this.url = i18n.getText("wiki-browse-project-nourl");
            isURLAvailable = false;
            // A null URL and an empty URL are both treated as unavailable, leaving the localized
            // "no URL" text.
            if (project.getUrl() != null && project.getUrl().length() > 0) {
                this.url = project.getUrl();
                isURLAvailable = true;
            }
            // Admin means the logged-in user is in the collection of Jira administrators, not that
            // they administer this project.
            if (ComponentAccessor.getUserUtil().getJiraAdministrators().contains(user)) {
                admin = true;
            } else {
                admin = false;
            }

            isImportable = wikiAoService.isImportable(project.getKey());
            isTemplate = wikiAoService.isTemplate(project.getKey());
            baseUrl = request.getContextPath();

            // p is null when the project has no wiki, and both the documentation and template
            // checks below guard against that.
            ProjectWikiObj p = wikiAoService.getWikiForProject(project.getKey());

            if (p == null || p.getDocumentation() == null) {
                this.dokuKey = "";
                this.doku = false;
            } else {
                this.dokuKey = p.getDocumentation().getProjectkey();
                this.doku = true;
            }
            this.plugin = false;
            // Only checks whether a plugin with this key is returned by the accessor.
            Object editorPlugin = ComponentAccessor.getPluginAccessor().getPlugin("com.jiraeditor.jeditor");

            if (editorPlugin != null) {
                this.plugin = true;
            }
            template = false;
            // Template is true only when the wiki exists and has at least one entry. This is
            // separate from isTemplate, which comes from the service.
            if (p != null && p.getWikiEntries() != null && p.getWikiEntries().length > 0) {
                template = true;
            }

            // p is passed on even when null, and a missing start page yields an empty links array
            // so the view can iterate without a null check.
            StartPageObj startPageObj = wikiAoService.getProjectStartPage(p);
            if(startPageObj != null) {
                this.links = startPageObj.getLinks();
            } else {
                this.links = new LinkEntryObj[0];
            }
        }
        // "success" selects the page view, whereas every early exit above returns a redirect.
        return "success";
    }

    // These setters and getters expose the fields to request binding and to the view.
    public void setLinks(LinkEntryObj[] links) {
        this.links = links;
    }

    public LinkEntryObj[] getLinks() { return links; }

    public void setIsTemplate(Boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public Boolean getIsTemplate() {
        return isTemplate;
    }

    public void setIsImportable(Boolean isImportable) {
        this.isImportable = isImportable;
    }

    public Boolean getIsImportable() {
        return isImportable;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public Boolean getAdmin() {
        return admin;
    }

    
    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    
    public String getProjectKey() {
        return projectKey;
    }

    
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    
    public String getBaseUrl() {
        return baseUrl;
    }

    
    public void setDokuKey(String dokuKey) {
        this.dokuKey = dokuKey;
    }

    
    public String getDokuKey() {
        return dokuKey;
    }

    
    // The Boolean argument is unboxed into the primitive field.
    public void setDoku( Boolean doku) {
        this.doku = doku;
    }

    
    public Boolean getDoku() {
        return doku;
    }

    
    public void setPlugin( Boolean plugin) {
        this.plugin = plugin;
    }

    
    public Boolean getPlugin() {
        return plugin;
    }

    
    public void setTemplate( Boolean template) {
        this.template = template;
    }

    
    public Boolean getTemplate() {
        return template;
    }

    
    public void setAvatarID( long avatarID) {
        this.avatarID = avatarID;
    }

    
    public long getAvatarID() {
        return avatarID;
    }

    
    public void setProject( Project project) {
        this.project = project;
    }

    
    public Project getProject() {
        return project;
    }

    
    public void setLead( User lead) {
        this.lead = lead;
    }

    
    public User getLead() {
        return lead;
    }

    public void setProjectCategory(String projectCategory) {
        this.projectCategory = projectCategory;
    }

    
    public String getProjectCategory() {
        return projectCategory;
    }

    
    public void setUrl(String url) {
        this.url = url;
    }

    
    public String getUrl() {
        return url;
    }

    
    // Like the other Boolean accessors, this one wraps a primitive field, so the getter never
    // returns null.
    public void setIsURLAvailable(Boolean isURLAvailable) {
        this.isURLAvailable = isURLAvailable;
    }

    
    public Boolean getIsURLAvailable() {
        return isURLAvailable;
    }

    
    public void setIsCategoryAvailable(Boolean isCategoryAvailable) {
        this.isCategoryAvailable = isCategoryAvailable;
    }
    
    // True only when doDefault found a category on the project.
    public Boolean getIsCategoryAvailable() {
        return isCategoryAvailable;
    }
    
}
