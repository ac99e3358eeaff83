/*
 * Serves a project wiki board inside Jira as a JAX-RS resource under "/tree". Most endpoints hand
 * the logged-in user and request parameters to service objects and wrap the result in a Response,
 * returning a plain server error when the service throws. The tree endpoints read project wiki
 * records through wikiService and build WikiEntry trees with domService. When building fails, they
 * mark the project as needing a sync, resync and retry once, and then sort the tree with
 * sortAlphabetically before returning it. The editor endpoints look up the Jira renderer for a
 * field and return its edit template as text, while the update endpoints save text and return the
 * re-rendered HTML.
 */
package eu.rallalor.wiki.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.thumbnail.ThumbnailManager;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.message.I18nResolver;

import eu.rallalor.installer.helper.Installer;
import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.helper.Utility;
import eu.rallalor.wiki.json.ConfigData;
import eu.rallalor.wiki.json.IssueData;
import eu.rallalor.wiki.json.WikiBoardData;
import eu.rallalor.wiki.json.WikiEntry;
import eu.rallalor.wiki.service.CommentDataService;
import eu.rallalor.wiki.service.ConfigDataService;
import eu.rallalor.wiki.service.DomService;
import eu.rallalor.wiki.service.IssueDataService;
import eu.rallalor.wiki.service.WikiAoService;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/tree")
public class WikiBoardResource {

    private final DomService domService;
    /**
     * Not injected: the constructor builds it from the same ActiveObjects and WikiQueryService
     * instances, so every endpoint of this resource shares that one wiki service.
     */
    private final WikiAoService wikiService;
    private final I18nResolver i18n;
    private final WikiQueryService wikiQueryService;
    private final IssueDataService issueDataService;
    private final ThumbnailManager thumbnailManager;
    /**
     * Passed on to each ConfigDataService and to the Installer created per request.
     */
    private ManagedConfigurationItemService managedConfigurationItemService;
    private CommentDataService commentDataService;
    /**
     * Kept so that ConfigDataService can be built per request with the same ActiveObjects instance
     * that backs wikiService.
     */
    private ActiveObjects ao;

    /**
     * IssueDataService and CommentDataService are built with no arguments here rather than
     * injected, so they live as long as this resource instance.
     */
    public WikiBoardResource(DomService domService, ActiveObjects ao, WikiQueryService wikiQueryService, I18nResolver i18n, ThumbnailManager thumbnailManager, ManagedConfigurationItemService managedConfigurationItemService) {
        this.domService = domService;
        this.wikiService = new WikiAoServiceImpl(ao, wikiQueryService);
        this.i18n = i18n;
        this.wikiQueryService = wikiQueryService;
        this.issueDataService = new IssueDataService();
        this.thumbnailManager = thumbnailManager;
        this.managedConfigurationItemService = managedConfigurationItemService;
        this.commentDataService = new CommentDataService();
        this.ao = ao;
    }

    /**
     * Dispatches on treetype ("default", "editCF", "updateTree", "importTree", "templateTree");
     * treetype must not be null because equals is called on it directly. The pkey wiki is synced
     * before the branch is chosen, so every tree type, including the import and template lists,
     * first brings that project up to date.
     */
    @GET
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getTree(@QueryParam("pkey") String key, @QueryParam("issueKey") String issueKey, @QueryParam("treetype") String treetype, @QueryParam("refIssue") String refIssue) {
        ProjectWikiObj p;
        WikiEntry wiki;
        wikiService.syncWikiEntries(key);
        if(treetype.equals("default")) {
            p = wikiService.getWikiForProject(key);
            // Only the "default" tree creates a missing wiki on first access; the "editCF" branch
            // answers with an error instead.
            if (p == null) {
                // Returning an error here keeps a wiki from being created under the literal
                // placeholder string as project key.
                if(key.equals("$projectKey"))   //Platzhalter aus dem Template wurde nicht ersetzt
                    return Response.serverError().build();
                else
                    p = wikiService.addProjectWiki(key);
            }
            // The lazy build delivers only the top levels; deeper nodes are fetched through
            // getTreeChild. A failure forces a sync and one retry, and only when the retry also
            // fails are both stack traces printed and a server error returned.
            try {
                wiki = domService.buildLazyTreeStructure(p, issueKey, true);
            } catch(Exception e) {
                wikiService.setSyncRequired(p.getProjectkey(), true);
                wikiService.syncWikiEntries(key);
                try {
                    wiki = domService.buildLazyTreeStructure(p, issueKey, true);
                }catch(Exception e1) {
                    e.printStackTrace();
                    e1.printStackTrace();
                    return Response.serverError().build();
                }
            }
            //falls eine Projekt Doku importiert wurde
            if(p.getDocumentation() != null) {
                WikiEntry dokuWiki;
                try {
                    // The imported documentation is a separate project wiki, so on failure it is
                    // its own project key that gets marked and resynced, not pkey.
                    dokuWiki = domService.buildLazyTreeStructure(p.getDocumentation(), issueKey, true);
                } catch(Exception e) {
                    wikiService.setSyncRequired(p.getDocumentation().getProjectkey(), true);
                    wikiService.syncWikiEntries(p.getDocumentation().getProjectkey());
                    try {
                        dokuWiki = domService.buildLazyTreeStructure(p.getDocumentation(), issueKey, true);
                    }catch(Exception e1) {
                        e.printStackTrace();
                        e1.printStackTrace();
                        return Response.serverError().build();
                    }
                }
                // With documentation present the response is a two-element list, the documentation
                // folder first and the project wiki second, instead of the single root object the
                // other branches return.
                ArrayList<WikiEntry> miniWikiTree = new ArrayList<WikiEntry>();
                // The synthetic folder node reuses the project wiki's href, so following it leads
                // to the project wiki rather than to the documentation.
                WikiEntry dokus = new WikiEntry(i18n.getText("de.rallalor.wiki.java.text.imported-documentation"), "", wiki.getHref(), true,false,false,false,true, false);
                dokus.addChildren(dokuWiki);
                dokus = sortAlphabetically(dokus);
                wiki = sortAlphabetically(wiki);
                miniWikiTree.add(dokus);
                miniWikiTree.add(wiki);
                return Response.ok(miniWikiTree).build();
            }
            //Ordner fuer Beispiel- oder Vorlagenprojekte erstellen wenn es welche gibt
            String title = "";
            if(p.isImportable())
                title += i18n.getText("de.rallalor.wiki.java.text.sample");
            if(p.isImportable() && p.isTemplate())
                title += " & ";
            if(p.isTemplate())
                title += i18n.getText("de.rallalor.wiki.java.text.template");

            if(!title.equals("")) {
                // Wraps the project wiki in an extra parent node so sample or template projects
                // appear inside a labelled folder.
                WikiEntry ordner = new WikiEntry(title, "", wiki.getHref(), true,false,false,false,true, false);
                ordner.addChildren(wiki);
                ordner = sortAlphabetically(ordner);
                return Response.ok(ordner).build();
            } else {
                wiki = sortAlphabetically(wiki);
                return  Response.ok(wiki).build();
            }

        } else if(treetype.equals("editCF")) {
            p = wikiService.getWikiForProject(key);
            if(p == null) {
                return Response.serverError().build();
            }
            try {
                 // Same mark-sync-retry sequence as the default branch, using the non-lazy
                 // builder.
                 wiki = domService.buildTreeStructure(p, issueKey, true);
            } catch(Exception e) {
                wikiService.setSyncRequired(p.getProjectkey(), true);
                wikiService.syncWikiEntries(key);
                try {
                    wiki = domService.buildTreeStructure(p, issueKey, true);
                }catch(Exception e1) {
                    e.printStackTrace();
                    e1.printStackTrace();
                    return Response.serverError().build();
                }
            }
            // With no usable issue key (null, empty or the unreplaced "$issueKey" placeholder) the
            // root node is preselected and focused so the client always has a selection.
            if(issueKey == null || issueKey.equals("") || issueKey.equals("$issueKey")) {
                wiki.setSelect(true);
                wiki.setFocus(true);
            }
            wiki = sortAlphabetically(wiki);
            return Response.ok(wiki).build();
        } else if(treetype.equals("updateTree")) {
            // The field lookup only decides whether a console message is printed; the parent
            // update below runs either way.
            CustomField cf = Utility.getCustomFieldByName("MiniWiki Parent Folder");
            if(cf==null) {
                System.out.println("ERROR!!!: MiniWiki custom field MiniWiki Parent Folder not found in Jira");
            }
            // Stores the new parent first and then forces a sync of pkey, so the next tree request
            // already shows the moved issue. The response is an empty 200.
            wikiService.setIssueParent(issueKey, refIssue);
            wikiService.setSyncRequired(key, true);
            wikiService.syncWikiEntries(key);
            return Response.ok().build();
        } else if(treetype.equals("importTree")) {
            // Root node grouping the sample wikis; its checkbox is hidden further down so only the
            // child wikis can be picked.
            WikiEntry vorlagen = new WikiEntry(i18n.getText("de.rallalor.wiki.java.text.samples"), i18n.getText("de.rallalor.wiki.java.text.sample"), i18n.getText("de.rallalor.wiki.java.text.sample"), true,false,false,false,true, false);
            List<ProjectWikiObj> importableWikis = wikiService.findImportableWikis();
            if(importableWikis.size() > 0) {
                for(ProjectWikiObj pobj : importableWikis) {
                    //Liste soll nur die Wikis von anderen Projekten beinhalten
                    if (!pobj.getProjectkey().equals(key)) {
                        // Here issueKey is compared with the wiki tree's own key, so it names the
                        // preselected sample wiki rather than an issue.
                        WikiEntry w = domService.getTreeFromObject(pobj);
                        if(w.getKey().equals(issueKey))
                            w.setSelect(true);
                        vorlagen.addChildren(w);
                    }
                }
            }
            vorlagen.setHideCheckbox(true);
            vorlagen = sortAlphabetically(vorlagen);
            return Response.ok(vorlagen).build();
        } else if (treetype.equals("templateTree")) {
            // Same structure as the import list but filled from template wikis, and without
            // preselecting an entry.
            WikiEntry vorlagen = new WikiEntry(i18n.getText("de.rallalor.wiki.java.text.templates"), i18n.getText("de.rallalor.wiki.java.text.templates"), i18n.getText("de.rallalor.wiki.java.text.templates"), true, false, false, false, true, false);
            List<ProjectWikiObj> importableWikis = wikiService.findTemplateWikis();
            if (importableWikis.size() > 0) {
                for (ProjectWikiObj pobj : importableWikis) {
                    //Liste soll nur die Wikis von anderen Projekten beinhalten
                    if (!pobj.getProjectkey().equals(key)) {
                        WikiEntry w = domService.getTreeFromObject(pobj);
                        vorlagen.addChildren(w);
                    }
                }
            }
            vorlagen.setHideCheckbox(true);
            vorlagen = sortAlphabetically(vorlagen);
            return Response.ok(vorlagen).build();
        }
        //Unbekannter treetype
        return Response.serverError().build();
    }

    @GET
    @Path("getTreeChild")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getTreeChild(@QueryParam("parentIssueKey") String parentIssueKey) {
        // Lazily loads one level of children under parentIssueKey for an expanding tree node.
        ArrayList<WikiEntry> entries = domService.getLazyTreeStructureChildNode(parentIssueKey, true);
        // Sorts only this level, case-insensitively by title; it does not recurse into
        // grandchildren the way sortAlphabetically does.
        Collections.sort(entries, new Comparator<WikiEntry>() {          //Sort the DOM Tree alphabetically
            @Override
            public int compare(final WikiEntry object1, final WikiEntry object2) {
                return object1.getTitle().compareToIgnoreCase(object2.getTitle() );
            }
        } );

        return Response.ok(entries).build();
    }

    @GET
    @Path("downloadAttachmentZip")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response downloadAttachmentZip(@QueryParam("key") String key, @QueryParam("isProject") Boolean isProject) {
        //zip wird angelegt und gibt Pfad zum Speicherort zurueck
        String path = wikiQueryService.downloadMeetingZip(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), key, isProject, wikiService);
        // The file itself is streamed as the response entity, and its file name becomes the
        // download name in the Content-Disposition header.
        File zipFile = new File(path);
        System.out.println("Sending File : " + path);
        return  Response.ok(zipFile, MediaType.APPLICATION_OCTET_STREAM)
                .header("Content-Disposition", "attachment; filename=\"" + zipFile.getName() + "\"" )
                .build();
    }

    @GET
    @Path("setWikiParent")
    public Response setWikiParent(@QueryParam("issueKey") String issueKey, @QueryParam("parentKey") String parentKey) {
        // Changes only the stored parent; unlike the "updateTree" branch of getTree it does not
        // force a sync afterwards.
        wikiService.setIssueParent(issueKey, parentKey);
        return  Response.ok().build();
    }

    @GET
    @Path("getProjectComponents")
    public Response getProjectComponents(@QueryParam("projKey") String projKey) {
        // Returns the component names of the project as a plain string list.
        List<String> components = wikiQueryService.queryComponentsForProject(projKey);
        return  Response.ok(components).build();
    }

    @GET
    @Path("getProjectVersions")
    public Response getProjectVersions(@QueryParam("projKey") String projKey) {
        // Returns the version names of the project as a plain string list.
        List<String> versions = wikiQueryService.queryVersionsForProject(projKey);
        return  Response.ok(versions).build();
    }

    @GET
    @Path("getFilteredTree")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getFilteredTree(@QueryParam("pkey") String key, @QueryParam("issueKey") String issueKey, @QueryParam("components") String components, @QueryParam("versions") String versions) {
        // Unlike getTree, this neither syncs nor retries, and it never creates a missing wiki.
        ProjectWikiObj p = wikiService.getWikiForProject(key);
        WikiEntry wiki;
        if(p == null) {
            //invalid data, return with error
            return Response.serverError().build();
        }
        // The components and versions strings are handed to domService unchanged, so any parsing
        // of them happens there.
        wiki = domService.buildFilteredTreeStructure(p, issueKey, true, components, versions);
        return Response.ok(wiki).build();
    }

    @GET
    @Path("issueDetails")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response issueDetails(@QueryParam("issueKey") String issueKey) {
        IssueData newIssueData;
        try {
            // Runs as the logged-in user; any exception from the service becomes a server error
            // with no body.
            newIssueData = issueDataService.getDetailedIssueData(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), issueKey, thumbnailManager);
        } catch(Exception e) {
            e.printStackTrace();
            return Response.serverError().build();
        }
        return Response.ok(newIssueData).build();
    }

    @POST
    @Path("deleteComment")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response deleteComment( @FormParam("commentKey") String commentKey, @FormParam("issueKey") String issueKey) {
        IssueData newIssueData;
        try {
            // The response carries the IssueData returned after deletion, so the client can redraw
            // the issue without a second request.
            newIssueData = issueDataService.deleteComment(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), commentKey, issueKey, thumbnailManager);
        } catch(Exception e) {
            e.printStackTrace();
            return Response.serverError().build();
        }
        return Response.ok(newIssueData).build();
    }

    @POST
    @Path("deleteAttachment")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response deleteAttachment(@FormParam("commentKey") String attachmentId, @FormParam("issueKey") String issueKey) {
        IssueData newIssueData;
        try {
            // Like deleteComment, answers with the IssueData the service returns after removal.
            newIssueData = issueDataService.deleteAttachment(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), attachmentId, issueKey, thumbnailManager);
        } catch(Exception e) {
            e.printStackTrace();
            return Response.serverError().build();
        }
        return Response.ok(newIssueData).build();
    }

    @GET
    @Path("getConfigurationData")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getConfigurationData(@QueryParam("type") String type) {
        // A new ConfigDataService is built per request from the managed-configuration service and
        // ActiveObjects; the type parameter is not passed to it.
        ConfigDataService configService = new ConfigDataService(managedConfigurationItemService, ao);
        ConfigData data = configService.getConfig();
        return Response.ok(data).build();
    }

    @POST
    @Path("updateMenuAccessConfig")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response updateMenuAccessConfig(@FormParam("accessType") String accessType, @FormParam("users") String users, @FormParam("groups") String groups) {
        try {
            ConfigDataService configService = new ConfigDataService(managedConfigurationItemService, ao);
            // The Boolean returned by the service becomes the response body; exceptions give a
            // server error instead.
            Boolean result = configService.saveMenuAccessData(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), accessType, users, groups);
            return Response.ok(result).build();
        } catch(Exception e) {
            e.printStackTrace();
            return Response.serverError().build();
        }
    }

    @POST
    @Path("updateProjectAccessConfig")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response updateProjectAccessConfig(@FormParam("accessType") String accessType, @FormParam("projects") String projects) {
        try {
            ConfigDataService configService = new ConfigDataService(managedConfigurationItemService, ao);
            // Same pattern as the menu access update, but only an access type and the projects
            // string are saved.
            Boolean result = configService.saveProjectAccessData(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), accessType, projects);
            return Response.ok(result).build();
        } catch(Exception e) {
            e.printStackTrace();
            return Response.serverError().build();
        }
    }

    @GET
    @Path("getProjects")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getProjects() {
        // The project list is computed by the query service for the logged-in user.
        return  Response.ok(wikiQueryService.getProjects(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser())).build();
    }


    //Hilfsfunktionen ------------------------------------------------------------------------------------------------------------------

    private WikiEntry sortAlphabetically(WikiEntry toSort) {
        // Children are ordered by their lower-cased titles, and each sorted name is matched to the
        // first child with that title not yet placed. Example: titles "beta", "Alpha", "alpha"
        // give names alpha, alpha, beta; the first "alpha" takes "Alpha", the second skips it
        // because it is already in the list and takes "alpha", so children with equal titles keep
        // their original order. The method changes toSort in place and returns the same object.
        ArrayList<WikiEntry> children = toSort.getChildren();
        List<String> namen = new ArrayList<>();
        for(WikiEntry e : children) {
            namen.add(e.getTitle().toLowerCase());
        }
        Collections.sort(namen);

        ArrayList<WikiEntry> sorted = new ArrayList<WikiEntry>();
        for(String s : namen) {
            for(WikiEntry e : children) {
                // The contains check uses equals, so among several children equal to one another
                // only the first is placed.
                if(e.getTitle().toLowerCase().equals(s) && !sorted.contains(e)) {
                    sorted.add(e);
                    break;
                }
            }
        }

        //Falls Duplikate in der Liste
        for(int i = 0; i < sorted.size(); i++) {
            WikiEntry e = sorted.get(i);
            if(i != sorted.size()-1) {
                if(e.equals(sorted.get(i+1))) {
                    sorted.remove(i+1);
                }
            }
        }

        //recursively sort children
        for(int i = 0; i < sorted.size(); i++) {
            WikiEntry e = sorted.get(i);
            if(e.getChildren().size()>0) {
                e = sortAlphabetically(e);
            }
        }

        // The parent's child list is replaced by the newly built list instead of being reordered
        // in place.
        toSort.setChildren(sorted);
        return toSort;
    }

    @POST
    @Path("configurePluginForProject")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response configurePluginForProject(@FormParam("projectKey") String projectKey) {
        try {
            // An Installer is assembled per request from the Jira managers and the
            // managed-configuration service, and then configures the given project for the wiki;
            // any failure gives a server error.
            IssueTypeManager issueTypeMgr = ComponentAccessor.getComponent(IssueTypeManager.class);
            FieldScreenSchemeManager fieldScreenSchemeMgr = ComponentAccessor.getComponent(FieldScreenSchemeManager.class);
            Installer installer = new Installer(issueTypeMgr, ComponentAccessor.getFieldConfigSchemeManager(), fieldScreenSchemeMgr, ComponentAccessor.getConstantsManager(), ComponentAccessor.getFieldLayoutManager(), managedConfigurationItemService);
            installer.configureProjectForWiki(projectKey);
        } catch(Exception e) {
            e.printStackTrace();
            return Response.serverError().build();
        }
        return Response.ok().build();
    }

    @GET
    @Path("getCommentEditorWiki")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.TEXT_PLAIN})
    public Response getCommentEditorWiki(@QueryParam("key") String key, @QueryParam("commentID") String commentID) {
        String editVM = "";
        // The issue is found by key ignoring case, and the logged-in user needs BROWSE_PROJECTS on
        // it or the request ends with 403 before any comment is read.
        Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(key);
        if(!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser()))
            return Response.status(Response.Status.FORBIDDEN).build();
        String commentText = "";
        // An empty or missing commentID means a new comment, so the editor opens empty; otherwise
        // the existing comment text is loaded.
        if(commentID!=null && commentID.length() > 0)
            commentText = commentDataService.getCommentByID(commentID);
        // The renderer type comes from the issue's field layout for the comment field, so the
        // editor matches how comments are rendered in that project.
        FieldLayoutItem fieldLayoutItemComment = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("comment");
        String renderType = fieldLayoutItemComment.getRendererType();
        RendererManager rendererManager = ComponentAccessor.getRendererManager();
        JiraRendererPlugin renderer = rendererManager.getRendererForType(renderType);
        if (renderer != null) {
            JiraRendererModuleDescriptor rendererDescriptor = renderer.getDescriptor();
            Map<Object, Object> rendererMap = new HashMap<>();
            rendererMap.put("mentionable", true);
            rendererMap.put("data-issuekey", key);
            rendererMap.put("wrap", "virtual");
            rendererMap.put("cols", "50");
            rendererMap.put("rows", "6");
            // The textarea id and name are built from commentID, e.g. "10200" gives
            // "commentAreaIssueDetail-10200"; a null id becomes "commentAreaIssueDetail-null"
            // through string concatenation. Without a matching renderer the body is an empty
            // string with status 200.
            editVM = rendererDescriptor.getEditVM(commentText, key, renderType, "commentAreaIssueDetail-"+commentID, "commentAreaIssueDetail-"+commentID, rendererMap, false);
        }
        return Response.ok(editVM).build();
    }

    @POST
    @Path("saveComment")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    public Response editComment( @FormParam("commentId") String commentId, @FormParam("issueKey") String issuekey, @FormParam("newBody") String newBody) {
        // Exceptions and a false result from the service both end in a server error; only a true
        // result gives an empty 200.
        Boolean saved;
        try {
            //Falls es sich nicht um einen neuen Kommentar handelt, wird der bestehende Kommentar geupdated (commentId enthaelt wert)
            if(commentId!=null && commentId.length() > 0)
                saved = commentDataService.updateComment(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), commentId, issuekey, newBody);
            else        //Es handelt sich um einen neuen Kommentar, der hinzugefuegt werden soll.
                saved = commentDataService.addComment(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), issuekey, newBody);
        } catch(Exception e) {
            e.printStackTrace();
            return Response.serverError().build();
        }
        if(!saved)
            return Response.serverError().build();
        return Response.ok().build();
    }

    @GET
    @Path("updateSummary")
    public Response updateSummary(@QueryParam("key") String key, @QueryParam("summary") String summary) {
        // Served by GET; the string returned by the service is sent back as the body.
        String result = issueDataService.updateSummary(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), key, summary);
        return  Response.ok(result).build();
    }

    @GET
    @Path("getDescriptionEditorWiki")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.TEXT_PLAIN})
    public Response getDescriptionEditorWiki(@QueryParam("key") String key) {
        String editVM = "";
        // Same permission check as the comment editor: 403 unless the logged-in user may browse
        // the issue's project.
        Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(key);
        if(!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser()))
            return Response.status(Response.Status.FORBIDDEN).build();
        String existingText = issue.getDescription();
        // Uses the description field's renderer from the layout and a ten-row textarea whose id is
        // built from the key, e.g. "ABC-1" gives "richtexteditor-ABC-1".
        FieldLayoutItem fieldLayoutItemDescription = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("description");
        String renderType = fieldLayoutItemDescription.getRendererType();
        RendererManager rendererManager = ComponentAccessor.getRendererManager();
        JiraRendererPlugin renderer = rendererManager.getRendererForType(renderType);
        if (renderer != null) {
            JiraRendererModuleDescriptor rendererDescriptor = renderer.getDescriptor();
            Map<Object, Object> rendererMap = new HashMap<>();
            rendererMap.put("mentionable", true);
            rendererMap.put("data-issuekey", key);
            rendererMap.put("wrap", "virtual");
            rendererMap.put("cols", "50");
            rendererMap.put("rows", "10");
            editVM = rendererDescriptor.getEditVM(existingText, key, renderType, "richtexteditor-"+key, "richtexteditor-"+key, rendererMap, false);
        }
        return Response.ok(editVM).build();
    }

    @GET
    @Path("getProjectDescriptionEditorWiki")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces({MediaType.TEXT_PLAIN})
    public Response getProjectDescriptionEditorWiki(@QueryParam("key") String key) {
        String editVM = "";
        // The project description is stored by the wiki service, not on an issue, so the edit
        // template gets a null issue key and no data-issuekey entry.
        String existingText = wikiService.getProjectDescription(key);
        String renderType = wikiQueryService.getAvailableRenderTypeForProject();
        RendererManager rendererManager = ComponentAccessor.getRendererManager();
        JiraRendererPlugin renderer = null;
        // When the query service returns null or an empty renderer type, no renderer is looked up
        // and the response is an empty string with status 200.
        if(renderType != null && renderType.length() > 0)
            renderer = rendererManager.getRendererForType(renderType);
        if (renderer != null) {
            JiraRendererModuleDescriptor rendererDescriptor = renderer.getDescriptor();
            Map<Object, Object> rendererMap = new HashMap<>();
            rendererMap.put("mentionable", true);
            rendererMap.put("wrap", "virtual");
            rendererMap.put("cols", "50");
            rendererMap.put("rows", "10");
            editVM = rendererDescriptor.getEditVM(existingText, null, renderType, "richtexteditor-"+key, "richtexteditor-"+key, rendererMap, false);
        }
        return Response.ok(editVM).build();
    }

    @POST
    @Path("updateIssueDescription")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces(MediaType.TEXT_HTML)
    public Response updateIssueDescription(@FormParam("issueKey") String issueKey, @FormParam("description") String description) {
        try {
            ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
            // Only a successful save returns the description re-rendered as HTML; a false result
            // and an exception both fall through to the server error at the end.
            boolean success = issueDataService.updateIssueDescription(user, issueKey, description);
            if(success) {
                String descriptionHtml = issueDataService.getDescriptionHtml(issueKey);
                return Response.ok(descriptionHtml).build();
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return Response.serverError().build();
    }

    @POST
    @Path("updateProjectDescription")
    @Consumes({MediaType.APPLICATION_FORM_URLENCODED})
    @Produces(MediaType.TEXT_HTML)
    public Response updateProjectDescription(@FormParam("projKey") String projKey, @FormParam("description") String description) {
        try {
            // The description is saved first and then read back as HTML, so the response shows the
            // stored, rendered version.
            wikiService.setProjectDescription(projKey, description);
            String existingText = wikiService.getProjectDescriptionHTML(projKey);
            return Response.ok(existingText).build();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return Response.serverError().build();
    }

    @GET
    @Path("getWikiBoardData")
    @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
    public Response getWikiBoardData(@QueryParam("projKey") String projKey, @QueryParam("issueKey") String issueKey) {
        try {
            // The board data is assembled by the wiki service, which receives domService to build
            // any tree it needs; any exception becomes a server error.
            WikiBoardData data = wikiService.getWikiBoardData(projKey,issueKey,domService);
            return Response.ok(data).build();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return Response.serverError().build();
    }
}
