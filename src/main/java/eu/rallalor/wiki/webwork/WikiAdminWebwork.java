/*
 * Serves the wiki's project admin pages as a Jira web action. Each do-prefixed command returns a
 * view name ("startpage", "links", "import", "template", "adminpanel") or an inline redirect.
 * Request values arrive either through the setters or by reading request parameters directly, and
 * most commands first run isUserPmo and send users without project admin rights back to the
 * project browse page. Start page, link, documentation and export changes go through the AO
 * service built in the constructor, and content copying from a template goes through
 * TemplateService. User messages come from the i18n resolver.
 */
package eu.rallalor.wiki.webwork;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.message.I18nResolver;

import eu.rallalor.wiki.ao.LinkEntryObj;
import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.StartPageObj;
import eu.rallalor.wiki.service.TemplateService;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The action accepts both GET and POST requests.
 */
@SupportedMethods({RequestMethod.GET, RequestMethod.POST})
public class WikiAdminWebwork extends JiraWebActionSupport
{
    private static final Logger log = LoggerFactory.getLogger(WikiAdminWebwork.class);
    private final   WikiAoServiceImpl wikiAoService;
    private final   TemplateService   templateService;
    // Besides being set through setProjectKey, this is overwritten from the "projectKey" request
    // parameter inside several commands, so its value depends on when it is read.
    private         String projectKey;
    private         String importProject;
    // Set to true when at least one importable or template wiki exists, for the view to use.
    private boolean tree;
    private String  errorMessage;
    // These three checkbox fields only matter as null versus non-null; their text content is never
    // inspected.
    private String  copyContent;
    private String  commentsCB;
    private String  attachmentsCB;
    private List<LinkEntryObj> links;
    private String htmlContent;
    // Holds the zone selector: "1" means the first HTML area, and any other value means the
    // second.
    private String htmlZone;

    private final I18nResolver i18n;

    // Resolves the project from whatever projectKey the action holds at the moment of the call and
    // checks the project administer permission for the logged-in user.
    private boolean isUserPmo()
    {
        ApplicationUser u = getLoggedInApplicationUser();
        Project p = ComponentAccessor.getProjectManager().getProjectByCurrentKey(this.projectKey);
        return ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, p, u);
    }

    public String doEditHtmlContent()
    {
        if (!isUserPmo())
        {
            return returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        }
        this.projectKey = super.getHttpRequest().getParameter("projectKey");
        StartPageObj spo = wikiAoService.getProjectStartPage(wikiAoService.getWikiForProject(this.projectKey));
        this.htmlZone = super.getHttpRequest().getParameter("zone");
        // For example, zone=1 loads getFirstHTMLContent, while zone=2 or any other value loads
        // getSecondHTMLContent.
        if (super.getHttpRequest().getParameter("zone").equals("1"))
        {
            this.htmlContent = spo.getFirstHTMLContent();
        }
        else
        {
            this.htmlContent = spo.getSecondHTMLContent();
        }
        return "startpage";
    }

    public String doSaveStartpage()
    {
        if (!isUserPmo())
        {
            return returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        }
        this.projectKey = super.getHttpRequest().getParameter("projectKey");
        StartPageObj spo = wikiAoService.getProjectStartPage(wikiAoService.getWikiForProject(this.projectKey));
        this.htmlZone = super.getHttpRequest().getParameter("htmlZone");
        this.htmlContent = super.getHttpRequest().getParameter("htmlContent");
        // Zone and content are passed exactly as sent; the service decides which area the content
        // is written to.
        wikiAoService.updateStartPage(spo, htmlZone, htmlContent);
        returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        return "startpage";
    }

    public String doShowLinks()
    {
        if (!isUserPmo())
        {
            return returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        }
        this.projectKey = super.getHttpRequest().getParameter("projectKey");
        StartPageObj spo = wikiAoService.getProjectStartPage(wikiAoService.getWikiForProject(this.projectKey));
        // Arrays.asList gives a fixed-size view of the link array, which suits read-only display.
        this.links = Arrays.asList(spo.getLinks());
        return "links";
    }

    public String doSaveLinks()
    {
        this.projectKey = super.getHttpRequest().getParameter("projectKey");
        StartPageObj spo = wikiAoService.getProjectStartPage(wikiAoService.getWikiForProject(this.projectKey));
        this.links = Arrays.asList(spo.getLinks());
        if (isUserPmo())
        {
            // Each link reads its new value from a parameter named after its picture. For example,
            // a picture "home" is read from "home-link".
            for (LinkEntryObj link : this.links)
            {
                wikiAoService.updateLinkEntry(link, super.getHttpRequest().getParameter(link.getPicture() + "-link"));
            }
        }
        // Sends the user back to the project page with the wiki tab selected.
        return this.returnCompleteWithInlineRedirect("/browse/" + this.projectKey + "?selectedTab=eu.rallalor.miniwiki:wiki-tabpanel");
    }


    public String getCopyContent()
    {
        return copyContent;
    }

    public String getCommentsCB()
    {
        return commentsCB;
    }

    public String getAttachmentsCB()
    {
        return attachmentsCB;
    }



    public WikiAdminWebwork(ActiveObjects ao,WikiQueryService wikiQueryService,TemplateService templateService, I18nResolver i18n)
    {
        this.wikiAoService = new WikiAoServiceImpl(ao,wikiQueryService);
        this.templateService = templateService;
        this.i18n = i18n;
    }

    @Override
    public String execute() throws Exception
    {
        // The selected project is stored as a request attribute before default execution, so it is
        // available when the view renders.
        super.getHttpRequest().setAttribute("com.atlassian.jira.projectconfig.util.ServletRequestProjectConfigRequestCache:project", super.getSelectedProjectObject());
        return super.execute();
    }

    public String doDefault()
    {
        ApplicationUser user = getLoggedInApplicationUser();
        // Anonymous users are sent to the login page instead of the admin panel.
        if(user == null)
        {
            String url = "/login.jsp";
            return getRedirect(url);
        }
        return "adminpanel";
    }

    public String doShowDocImport()
    {
        if (!isUserPmo())
        {
            return returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        }
        this.projectKey = super.getHttpRequest().getParameter("projectKey");
        if(wikiAoService.findImportableWikis().size()>0){
            this.tree = true;
        }
        ProjectWikiObj p = wikiAoService.getWikiForProject(this.projectKey);
        // Preselects the documentation project already linked to this wiki, if there is one.
        if(p != null && p.getDocumentation() != null){
            this.importProject = p.getDocumentation().getProjectkey();
        }
        return "import";

    }

    public String doSaveTemplate()
    {
        if (!isUserPmo())
        {
            return returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        }
        try
        {
            if(wikiAoService.findTemplateWikis().size()>0){
                this.tree = true;
            }
            // A selection counts only if it is non-null, non-empty and not the literal text
            // "$importProject".
            if(this.importProject != null && !this.importProject.equals("$importProject") && !this.importProject.equals(""))
            {
                boolean attatch = false;
                boolean descrip = false;
                boolean comment = false;

                // Each checkbox sent with the form becomes a true flag; an unticked box is absent
                // and stays false.
                if(this.attachmentsCB != null)
                    attatch = true;
                if(this.copyContent != null)
                    descrip = true;
                if(this.commentsCB != null)
                    comment = true;
                // The arguments are the source wiki (importProject), the target wiki (projectKey),
                // then the description, attachment and comment flags. A false result means the
                // copy failed and sets the failure message.
                if(this.templateService.useTemplate(wikiAoService.getWikiForProject(this.importProject),wikiAoService.getWikiForProject(this.projectKey),descrip,attatch,comment)){
                    // On success, the message travels with the redirect to the admin page, and the
                    // view name is still returned to the framework.
                    super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiProjectAdminAction!default.jspa?projectKey=" + this.projectKey, i18n.getText("eu.rallalor.wiki.webwork.text.content-has-been-copied"), MessageType.SUCCESS, true, null);
                    return "template";
                }else
                    this.errorMessage = i18n.getText("de.rallalor.wiki.java.customfields.copying-is-failed");
                return "template";
            }
            else
            {
                this.errorMessage = i18n.getText("de.rallalor.wiki.java.webwork.value-must-be-selected");
                return "template";
            }
        }catch (Exception e){
            e.printStackTrace();
            super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiProjectAdminAction!default.jspa?projectKey=" + this.projectKey, i18n.getText("eu.rallalor.wiki.webwork.text.an-error-has-occurred"), MessageType.ERROR, true, null);
            return "template";
        }
    }

    public String doSaveDocImport()
    {
        if (!isUserPmo())
        {
            return returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        }
        try
        {
            if(this.importProject != null && !this.importProject.equals("$importProject") && !this.importProject.equals(""))
            {
                // Links the selected project's wiki as documentation for the current project. The
                // argument order is source first, then target.
                this.wikiAoService.setDocumentationForProject(importProject,projectKey);
                super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiProjectAdminAction!default.jspa?projectKey=" + this.projectKey, i18n.getText("eu.rallalor.wiki.webwork.text.the-changes-have-been-saved"), MessageType.SUCCESS, true, null);
                return "import";
            }
            else
            {
                this.errorMessage = i18n.getText("de.rallalor.wiki.java.webwork.value-must-be-selected");
                return "import";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiProjectAdminAction!default.jspa?projectKey=" + this.projectKey, i18n.getText("eu.rallalor.wiki.webwork.text.an-error-has-occurred"), MessageType.ERROR, true, null);
            return "import";
        }
    }

    public String doShowTemplate()
    {
        if (!isUserPmo())
        {
            return returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        }
        this.projectKey = super.getHttpRequest().getParameter("projectKey");
        if(wikiAoService.findTemplateWikis().size()>0){
            this.tree = true;
        }
        return "template";
    }

    public String doRemoveDocImport()
    {
        try
        {
            // Removal only runs for project admins; the success redirect below follows in either
            // case.
            if (isUserPmo())
            {
                this.wikiAoService.removeDocumentationForProject(this.projectKey);
            }
            super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiProjectAdminAction!default.jspa?projectKey=" + this.projectKey, i18n.getText("eu.rallalor.wiki.webwork.text.the-changes-have-been-saved"), MessageType.SUCCESS, true, null);
            return "import";
        }
        catch (Exception e)
        {
            e.printStackTrace();
            super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiProjectAdminAction!default.jspa?projectKey=" + this.projectKey, i18n.getText("eu.rallalor.wiki.webwork.text.an-error-has-occurred"), MessageType.ERROR, true, null);
            return "import";
        }
    }

    public String doSaveExportSettings()
    {
        if (!isUserPmo())
        {
            return returnCompleteWithInlineRedirect("/browse/" + this.projectKey);
        }
        // This local variable shadows the field, so the settings and both redirects use the
        // request parameter's value.
        String projectKey =  super.getHttpRequest().getParameter("projectKey");

        boolean isImportable = false;
        // HTML checkboxes send "on" when ticked and nothing when unticked. For example,
        // isImportable=on gives true, and a missing parameter gives false.
        if(super.getHttpRequest().getParameter("isImportable") != null && super.getHttpRequest().getParameter("isImportable").equals("on")){
            isImportable = true;
        }
        boolean isTemplate = false;
        if(super.getHttpRequest().getParameter("isTemplate") != null && super.getHttpRequest().getParameter("isTemplate").equals("on")){
            isTemplate = true;
        }
        try{
            // The template flag is written before the importable flag, so if setTemplate throws,
            // importable keeps its old value.
            this.wikiAoService.setTemplate(projectKey, isTemplate);
            this.wikiAoService.setImportable(projectKey, isImportable);
        }catch (Exception e){
            e.printStackTrace();
            super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiProjectAdminAction!default.jspa?projectKey=" + projectKey, i18n.getText("eu.rallalor.wiki.webwork.text.an-error-has-occurred"), MessageType.ERROR, true, null);
            return "import";
        }
        super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiProjectAdminAction!default.jspa?projectKey=" + projectKey, i18n.getText("eu.rallalor.wiki.webwork.text.the-changes-have-been-saved"), MessageType.SUCCESS, true, null);
        return "import";
    }

    public String getProjectKey()
    {
        return projectKey;
    }

    public void setProjectKey(String projectKey)
    {
        this.projectKey = projectKey;
    }

    public String getImportProject()
    {
        return importProject;
    }

    public void setImportProject(String importProject)
    {
        this.importProject = importProject;
    }

    public boolean isTree()
    {
        return tree;
    }

    public void setTree(boolean tree)
    {
        this.tree = tree;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public void setCopyContent(String copyContent)
    {
        this.copyContent = copyContent;
    }

    public void setCommentsCB(String commentsCB)
    {
        this.commentsCB = commentsCB;
    }

    public void setAttachmentsCB(String attachmentsCB)
    {
        this.attachmentsCB = attachmentsCB;
    }

    public List<LinkEntryObj> getLinks()
    {
        return links;
    }

    public void setLinks(List<LinkEntryObj> links)
    {
        this.links = links;
    }

    public String getHtmlContent()
    {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent)
    {
        this.htmlContent = htmlContent;
    }

    public String getHtmlZone()
    {
        return htmlZone;
    }

    public void setHtmlZone(String htmlZone)
    {
        this.htmlZone = htmlZone;
    }
}
