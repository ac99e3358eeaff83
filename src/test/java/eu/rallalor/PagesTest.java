/*
 * Drives the wiki's web actions end to end through one loader, started once for the class, by
 * user, action alias, command and comma-separated request parameters. It then checks each action's
 * fields, its rendered output and its redirects against the seeded WIKI and DOC projects. Small
 * helpers read issues, comments and attachments back through ComponentAccessor, so a save can be
 * checked against stored data. All tests share the loader's state: descriptions, comments,
 * attachments and settings written by one test stay in place for tests that run later. The static
 * licence flag is also shared; licensed and templateCopiesFoldersAsTicked leave it true.
 */
package eu.rallalor;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.*;
import com.atlassian.jira.issue.attachment.*;
import com.atlassian.jira.issue.comments.*;
import com.atlassian.jira.project.DefaultProjectManager;
import com.atlassian.jira.security.DefaultPermissionManager;
import com.atlassian.jira.standin.host.Loader;
import com.atlassian.jira.standin.host.Loader.ActionResult;

import eu.rallalor.wiki.ao.LinkEntryObj;
import eu.rallalor.wiki.init.WikiConstants;
import eu.rallalor.wiki.projectadmin.webwork.WikiProjectAdminWebwork;
import eu.rallalor.wiki.webwork.*;
import eu.rallalor.wiki.webwork.gui.WikiBoardGui;

/** The pages, their commands and views, and the project tab panel. */
public class PagesTest
{
    /**
     * Shared by every test and helper of the class; start sets it before any test runs.
     */
    private static Loader loader;

    @BeforeClass
    public static void start()
    {
        // BeforeClass makes this run once per class, not once per test, which is why later tests
        // see earlier tests' data.
        loader = Host.start();
    }

    /** Runs "Alias!command" with "name,value,..." (projectKey WIKI unless given). */
    private static ActionResult run(String user, String page, String params)
    {
        // The alias is the part before '!' and the command the part after it, or null when there
        // is no '!'. The pair projectKey,WIKI goes first, so a projectKey given in params replaces
        // it, because HashMap.put keeps the last value. For example, 'WikiBoard' with
        // 'issueKey,WIKI-2' gives alias WikiBoard, command null and the map {projectKey=WIKI,
        // issueKey=WIKI-2}.
        String[] a = page.split("!"), kv = ("projectKey,WIKI," + params).split(",");
        Map<String, String> p = new HashMap<>();
        // Reads the tokens two at a time, and a trailing name without a value is dropped. Values
        // cannot contain commas. An empty params string adds nothing, because String.split drops
        // the trailing empty token of 'projectKey,WIKI,'.
        for (int i = 0; i + 1 < kv.length; i += 2)
        {
            p.put(kv[i], kv[i + 1]);
        }
        return loader.runAction(user, a[0], a.length > 1 ? a[1] : null, p);
    }

    private static WikiWebwork wiki(String user, String command, String params)
    {
        // The cast throws ClassCastException if the alias resolves to a different action class.
        return (WikiWebwork) run(user, "WikiWebwork!" + command, params).getAction();
    }

    private static WikiAdminWebwork admin(String user, String command, String params)
    {
        return (WikiAdminWebwork) run(user, "WikiAdmin!" + command, params).getAction();
    }

    private static ActionResult licensed(String user, String page, String params)
    {
        // Runs the page twice. The first run has the licence flag off and must redirect to the
        // licence page; the second has it on, and its result is returned. The flag is left true
        // afterwards.
        WikiConstants.IS_LICENSE_VALID = false;
        assertTrue(run(user, page, params).getRedirect().endsWith("Search!license.jspa"));
        WikiConstants.IS_LICENSE_VALID = true;
        return run(user, page, params);
    }

    private static MutableIssue issue(String key)
    {
        return ComponentAccessor.getIssueManager().getIssueObject(key);
    }

    private static List<Comment> comments(String key)
    {
        return ComponentAccessor.getCommentManager().getComments(issue(key));
    }

    private static List<Attachment> attachments(String key)
    {
        return ComponentAccessor.getAttachmentManager().getAttachments(issue(key));
    }

    @Test
    public void boardShowsProjectOrPage()
    {
        // An issueKey holding only a project key shows the project view rather than a page.
        ActionResult r = licensed("alice", "WikiBoard", "issueKey,WIKI");
        WikiBoardGui g = ((WikiBoardWebwork) r.getAction()).getGui();
        assertFalse(r.getOutput().contains("another project"));
        assertTrue(g.isJustProject() && g.getCanAdministerProject() && g.getFolderCount() == 4 && g.getProjectStatus() != null);
        // A page view shows the breadcrumb from its root folder and the page's comments. The first
        // comment is by another author, so it is not editable for this user, while the second one
        // is.
        g = ((WikiBoardWebwork) run("alice", "WikiBoard", "issueKey,WIKI-2").getAction()).getGui();
        assertEquals("WIKI-1 Bob Builder", g.getBreadCrumbList().get(0).getKey() + " " + g.getComments().get(0).getAuthor());
        assertTrue(!g.getComments().get(0).isCanEdit() && g.getComments().get(1).isCanEdit() && g.getCanEditIssue());
        assertTrue(run("alice", "WikiBoard", "issueKey,WIKI-2").getOutput().contains("<form method=\"post\" action=\"/jira/rest/miniwiki/1.0/tree/deleteComment\">"));
        r = run("alice", "WikiBoard", "issueKey,WIKI-1");
        assertTrue(((WikiBoardWebwork) r.getAction()).getAttachments().size() == 1 && r.getOutput().contains("Start page of"));
        // A page of another project is marked external and names its project key and page summary,
        // and the output says so.
        r = run("alice", "WikiBoard", "issueKey,DOC-2");
        g = ((WikiBoardWebwork) r.getAction()).getGui();
        assertEquals("trueDOCInstallation", g.isExternal() + g.getTargetProjectKey() + g.getIssueName());
        assertTrue(r.getOutput().contains("another project"));
        // a page the user may not browse, or that does not exist, shows the home project; an unknown project none
        assertTrue(((WikiBoardWebwork) run("bob", "WikiBoard", "issueKey,DOC-2").getAction()).getGui().isJustProject());
        assertTrue(((WikiBoardWebwork) run("alice", "WikiBoard", "issueKey,DOC-99").getAction()).getGui().isJustProject());
        assertTrue(((WikiBoardWebwork) run("alice", "WikiBoard", "issueKey,WIKI-99").getAction()).getGui().isJustProject());
        assertTrue(run("alice", "WikiBoard", "projectKey,NOPE").getOutput().contains("No project"));
        // the description of a project the user may not browse is not shown
        run("alice", "WikiWebwork!saveIssue", "projectKey,DOC,issueKey,DOC,projectDescriptionHtml,Doc team only");
        // A saved project description comes back wrapped in a paragraph for a user who may browse
        // DOC, and as an empty string for one who may not.
        assertEquals("<p>Doc team only</p>", ((WikiBoardWebwork) run("alice", "WikiBoard", "issueKey,DOC").getAction()).getProjectDescriptionHtml());
        assertEquals("", ((WikiBoardWebwork) run("bob", "WikiBoard", "issueKey,DOC").getAction()).getProjectDescriptionHtml());
        // a comment without author is shown, for no one to edit or delete as their own
        ComponentAccessor.getCommentManager().create(issue("WIKI-3"), null, "Anonymous note", false);
        // The comment created just above is the first one on WIKI-3.
        g = ((WikiBoardWebwork) run("bob", "WikiBoard", "issueKey,WIKI-3").getAction()).getGui();
        assertTrue(g.getComments().get(0).getAuthor() == null && !g.getComments().get(0).isCanEdit());
    }

    @Test
    public void wikiPagesShowTheirData()
    {
        // With the licence valid, the default command gives the dashboard result.
        assertEquals("dashboard", licensed("alice", "WikiWebwork!default", "").getResult());
        // showIssue redirects to the board with the page key appended.
        assertTrue(run("alice", "WikiWebwork!showIssue", "issueKey,WIKI-3").getRedirect().endsWith("&issueKey=WIKI-3"));
        // addEntry lists the tree depth first: the project comes first, then one dash for each
        // level below it.
        assertEquals("[Team Wiki (WIKI), -Welcome, --Development guides, ---Building with Maven, --Meeting notes]",
                wiki("alice", "addEntry", "").getEntries().toString());
        WikiWebwork w = wiki("bob", "showAttachments", "issueKey,WIKI-1");
        // The description shown on the attachment view carries a file input for uploads.
        assertTrue(w.getAttachments().size() == 1 && w.getDescriptionHtml().contains("type=\"file\""));
        assertEquals(2, wiki("bob", "showComments", "issueKey,WIKI-2").getComments().size());
        // For a page the user may not browse, the comments are null rather than an empty list, and
        // showAttachments redirects to the board of the default project WIKI.
        assertNull(wiki("bob", "showComments", "issueKey,DOC-2").getComments());
        assertTrue(run("bob", "WikiWebwork!showAttachments", "issueKey,DOC-2").getRedirect().endsWith("WikiBoard.jspa?projectKey=WIKI"));
    }

    @Test
    public void editingSavesPagesAndComments()
    {
        // The edit view shows the page's current description.
        assertTrue(run("bob", "WikiWebwork!editIssue", "issueKey,WIKI-4").getOutput().contains("Notes of the weekly"));
        wiki("bob", "saveIssue", "issueKey,WIKI-4,description,New notes");
        assertEquals("New notes", issue("WIKI-4").getDescription());
        // Saving a page the user may not browse returns no redirect and leaves the stored
        // description unchanged.
        assertNull(run("bob", "WikiWebwork!saveIssue", "projectKey,DOC,issueKey,DOC-2,description,x").getRedirect());
        assertEquals("How to install the product.", issue("DOC-2").getDescription());
        // With issueKey holding only the project key, the save sets the project description that
        // the edit view shows next.
        wiki("alice", "saveIssue", "issueKey,WIKI,projectDescriptionHtml,Our wiki");
        assertTrue(run("bob", "WikiWebwork!editIssue", "issueKey,WIKI").getOutput().contains("Our wiki"));
        // The save redirects back to the referer link with the comment tab selected. The trailing
        // comma lets more name,value pairs be appended.
        String p = "issueKey,WIKI-4,refererLink,/secure/WikiBoard.jspa?projectKey=WIKI&issueKey=WIKI-4,";
        assertTrue(run("bob", "WikiWebwork!saveAddEditComment", p + "commentBox,First").getRedirect().endsWith("4&activeTab=comment"));
        // Adding commentID makes saveAddEditComment edit that comment instead of adding a new one.
        p += "commentID," + comments("WIKI-4").get(0).getId() + ",";
        assertEquals("First", wiki("bob", "showAddEditComment", p).getComment());
        wiki("bob", "saveAddEditComment", p + "commentBox,Second");
        // An edit by a user who is not the comment's author fails. The failure shows on that
        // user's next board page, and the stored comment keeps its author's last text, with no
        // comment added.
        wiki("alice", "saveAddEditComment", p + "commentBox,Alice");
        assertTrue(run("alice", "WikiBoard", "issueKey,WIKI-4").getOutput().contains("could not be saved"));
        assertEquals(1, comments("WIKI-4").size());
        assertEquals("Second", comments("WIKI-4").get(0).getBody());
    }

    @Test
    public void functionsDeleteAnAttachment()
    {
        // Through the licensed helper, the default command of the functions action succeeds once
        // the licence is valid.
        assertEquals("success", licensed("bob", "WikiFunctions!default", "").getResult());
        String p = "issueKey,WIKI-4,attachmentId," + attach("WIKI-4", "old.txt").getId();
        assertTrue(run("bob", "WikiFunctions!showDeleteAttachment", p).getOutput().contains("old.txt"));
        // Deletion by a user without the right, and by an anonymous caller, both fail; the failure
        // notice shows on the denied user's next board, and the file stays.
        run("alice", "WikiFunctions!deleteAttachment", p);
        run(null, "WikiFunctions!deleteAttachment", p);
        assertTrue(run("alice", "WikiBoard", "issueKey,WIKI-4").getOutput().contains("Deletion failed"));
        assertEquals(1, attachments("WIKI-4").size());
        // The uploader's deletion succeeds and redirects to the page's attachment tab.
        assertTrue(run("bob", "WikiFunctions!deleteAttachment", p).getRedirect().endsWith("WIKI-4&activeTab=attachment"));
        assertTrue(attachments("WIKI-4").isEmpty());
        // the message handed on with the redirect shows once on the user's next page
        assertTrue(run("bob", "WikiBoard", "issueKey,WIKI-4").getOutput().contains("The attachment has been deleted"));
        // An unknown id makes the deletion fail. The notice is kept per user, so only this user's
        // next board shows it, and the view after that has no message at all, because a message
        // shows once.
        run("bob", "WikiFunctions!deleteAttachment", "issueKey,WIKI-4,attachmentId,99999");
        assertFalse(run("alice", "WikiBoard", "issueKey,WIKI-4").getOutput().contains("Deletion failed"));
        assertTrue(run("bob", "WikiBoard", "issueKey,WIKI-4").getOutput().contains("Deletion failed"));
        assertFalse(run("bob", "WikiBoard", "issueKey,WIKI-4").getOutput().contains("aui-message"));
    }

    private static Attachment attach(String key, String name)
    {
        // The file content is the bytes of its name, with no content type or date given, uploaded
        // as the user bob.
        return ((DefaultAttachmentManager) ComponentAccessor.getAttachmentManager()).addAttachment(issue(key), ComponentAccessor.getUserManager().getUserByName("bob"), name, null, name.getBytes(), null);
    }

    @Test
    public void browseAndProjectAdmin()
    {
        assertEquals("success", licensed("bob", "WikiBrowseProject!browse", "").getResult());
        // Marks WIKI as importable before the admin page reads its flags and its twelve links.
        admin("alice", "saveExportSettings", "isImportable,on");
        WikiProjectAdminWebwork a = (WikiProjectAdminWebwork) licensed("alice", "WikiProjectAdminAction!default", "").getAction();
        assertTrue(a.getIsImportable() && !a.getIsTemplate() && !a.getAdmin() && a.getTemplate() && a.getLinks().length == 12);
        // The admin user reaches the admin flag on DOC.
        assertTrue(((WikiProjectAdminWebwork) run("admin", "WikiProjectAdminAction!default", "projectKey,DOC").getAction()).getAdmin());
        // An unknown project key redirects to the browse page.
        assertTrue(run("alice", "WikiProjectAdminAction!default", "projectKey,NOPE").getRedirect().endsWith("/secure/WikiBrowseProject!browse.jspa"));
    }

    @Test
    public void startPageShownInTabPanel()
    {
        // A user without project admin rights asking for the link settings is sent to the
        // project's browse page.
        assertTrue(run("bob", "WikiAdmin!showLinks", "").getRedirect().endsWith("/browse/WIKI"));
        // The HTML stored for zone 1 is read back unchanged by editHtmlContent.
        admin("alice", "saveStartpage", "htmlZone,1,htmlContent,<b>Hi</b>");
        assertEquals("<b>Hi</b>", admin("alice", "editHtmlContent", "zone,1").getHtmlContent());
        String p = "";
        for (LinkEntryObj l : admin("alice", "showLinks", "").getLinks())
        {
            // Builds saveLinks parameters from the current links, each named '<picture>-link'.
            // Every link is kept as it is, except the one whose picture starts with Bild4, which
            // gets a new URL.
            p += l.getPicture() + "-link," + (l.getPicture().startsWith("Bild4") ? "http://plan" : l.getLink()) + ",";
        }
        String to = run("alice", "WikiAdmin!saveLinks", p).getRedirect();
        // The redirect carries 'selectedTab='; 12 is the length of that marker, so substring
        // yields the tab panel key used to render the panel.
        String tab = loader.renderTabPanel("alice", to.substring(to.indexOf("selectedTab=") + 12), "WIKI");
        assertTrue(tab.contains("<b>Hi</b>") && tab.contains("\"http://plan\"") && tab.contains("editHtmlContent"));
        // For a user without project admin rights, the panel has no edit link for the HTML zones.
        assertFalse(loader.renderTabPanel("bob", "wiki-tabpanel", "WIKI").contains("editHtmlContent"));
    }

    @Test
    public void docImportSavedAndRemoved()
    {
        // Marks DOC as importable, acting as the admin user with projectKey DOC.
        admin("admin", "saveExportSettings", "projectKey,DOC,isImportable,on");
        assertTrue(admin("alice", "showDocImport", "").isTree());
        // Saving without importProject gives an error message.
        assertNotNull(admin("alice", "saveDocImport", "").getErrorMessage());
        admin("alice", "saveDocImport", "importProject,DOC");
        assertEquals("DOC", admin("alice", "showDocImport", "").getImportProject());
        // Removal clears the stored import project, so the next show returns null.
        admin("alice", "removeDocImport", "");
        assertNull(admin("alice", "showDocImport", "").getImportProject());
    }

    @Test
    public void templateCopiesFoldersAsTicked()
    {
        // Set directly because this test does not go through licensed.
        WikiConstants.IS_LICENSE_VALID = true;
        ((DefaultProjectManager) ComponentAccessor.getProjectManager()).addProject("TGT", "Target", "alice", "");
        ((DefaultPermissionManager) ComponentAccessor.getPermissionManager()).grant("TGT", "ADMINISTER_PROJECTS", "alice");
        // One attachment on DOC-1 and one comment restricted to a group on DOC-2, so the copy can
        // be checked for both.
        attach("DOC-1", "m.txt");
        ComponentAccessor.getCommentManager().create(issue("DOC-2"), ComponentAccessor.getUserManager().getUserByName("alice"), "Team only", "doc-team", null, new Date(), false);
        // Copies DOC's tree into TGT with content, comments and attachments ticked. The asserts
        // below expect DOC-1 and DOC-2 to come out as TGT-1 and TGT-2, with TGT-2's parent folder
        // field set to TGT-1.
        admin("alice", "saveTemplate", "projectKey,TGT,importProject,DOC,copyContent,on,commentsCB,on,attachmentsCB,on");
        MutableIssue i = issue("TGT-2");
        Object parent = i.getCustomFieldValue(ComponentAccessor.getCustomFieldManager().getCustomFieldObjectByName("MiniWiki Parent Folder"));
        assertEquals("Installation|TGT-1|How to install the product.", i.getSummary() + "|" + parent + "|" + i.getDescription());
        assertEquals("Installation steps checked.", comments("TGT-2").get(0).getBody());
        // The comment's visibility group is copied too.
        assertEquals("doc-team", comments("TGT-2").get(1).getGroupLevel());
        assertEquals("m.txt", attachments("TGT-1").get(0).getFilename());
        // A second copy with no boxes ticked creates TGT-3 and TGT-4 with blank descriptions, no
        // comments and no attachments.
        admin("alice", "saveTemplate", "projectKey,TGT,importProject,DOC");
        assertTrue(comments("TGT-4").isEmpty() && issue("TGT-4").getDescription().trim().isEmpty() && attachments("TGT-3").isEmpty());
    }
}
