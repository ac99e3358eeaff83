/*
 * Drives the wiki REST resource and the ActiveObjects service against a seeded Jira host, checking
 * that tree listings, filters, breadcrumbs and stored parent entries follow the MiniWiki Parent
 * Folder custom field. start puts one resource, one service, the issue manager and that field into
 * static fields that every test shares. The helpers turn returned WikiEntry trees into bracket
 * outlines, so each whole tree is checked with one string compare. Most tests call Host.as first,
 * because results differ by viewer: alice sees DOC-2 under DOC-1 and bob sees nothing there. Tests
 * that create folders or toggle project flags undo them before returning, so the seeded trees stay
 * as the other tests expect them.
 */
package eu.rallalor;

import static org.junit.Assert.*;
import static com.atlassian.jira.component.ComponentAccessor.*;
import static com.atlassian.jira.event.type.EventDispatchOption.*;

import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.*;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.DefaultProjectManager;
import com.atlassian.jira.security.DefaultPermissionManager;

import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.customfields.ParentEntryCF;
import eu.rallalor.wiki.init.WikiConstants;
import eu.rallalor.wiki.json.*;
import eu.rallalor.wiki.rest.WikiBoardResource;
import eu.rallalor.wiki.service.*;

/** The wiki tree on the seeded WIKI and DOC folders. */
public class WikiTreeTest
{
    /**
     * Set once in start and shared by all tests, so any state a test changes through them is
     * visible to the tests that run after it.
     */
    private static WikiBoardResource rest;
    private static WikiAoServiceImpl svc;
    private static IssueManager im;
    private static CustomField cf;

    @BeforeClass
    public static void start()
    {
        WikiConstants.IS_LICENSE_VALID = true;
        rest = Host.start().getModule(WikiBoardResource.class);
        svc = new WikiAoServiceImpl(getComponent(ActiveObjects.class), Host.start().getModule(WikiQueryService.class));
        im = getIssueManager();
        // Uses the first custom field with this name; if the host has none, next() throws
        // NoSuchElementException and every test fails in setup.
        cf = getCustomFieldManager().getCustomFieldObjectsByName("MiniWiki Parent Folder").iterator().next();
    }

    private static WikiEntry tree(String pkey, String issueKey, String type)
    {
        // The cast holds only when the entity is a single WikiEntry; treeTypes reads the list
        // returned with linked documentation without this helper.
        return (WikiEntry) rest.getTree(pkey, issueKey, type, null).getEntity();
    }

    /**
     * Gives the key, followed by the children's outlines in brackets and separated by spaces,
     * recursing depth first, and gives a leaf just its key; e.g. WIKI over WIKI-1, which holds
     * WIKI-2 (holding WIKI-3) and WIKI-4, reads WIKI[WIKI-1[WIKI-2[WIKI-3] WIKI-4]].
     */
    private static String outline(Object o)
    {
        String s = "";
        for (WikiEntry c : ((WikiEntry) o).getChildren())
            s += (s.isEmpty() ? "" : " ") + outline(c);
        return ((WikiEntry) o).getKey() + (s.isEmpty() ? "" : "[" + s + "]");
    }

    /**
     * Puts the root's title directly before the outline with no separator, e.g. "Imported
     * documentation" then "DOC[DOC-1]".
     */
    private static String titled(Object o)
    {
        return ((WikiEntry) o).getTitle() + outline(o);
    }

    /**
     * Has three outcomes: "none" when the service holds no entry for the issue, null for an entry
     * without a parent entry (top level), and otherwise the parent's issue key.
     */
    private static String parentOf(String key)
    {
        WikiEntryObj entry = svc.getEntryForIssue(key);
        return entry == null ? "none" : entry.getParentEntry() == null ? null : entry.getParentEntry().getIssuekey();
    }

    private static Object field(String key)
    {
        // Reads the parent field as Jira stores it, so tests can compare it with the service's
        // entry from parentOf.
        return im.getIssueObject(key).getCustomFieldValue(cf);
    }

    /**
     * Creates, as admin, an issue in project pkey with summary Folder and the parent field set to
     * an issue key or a project key, then reloads it by key so the caller holds the issue as
     * stored.
     */
    private static MutableIssue folder(String pkey, String parent) throws Exception
    {
        IssueImpl issue = new IssueImpl();
        issue.setProjectObject(getProjectManager().getProjectObjByKey(pkey));
        // The issue type matters: eventsMakeTreeFollow switches a folder to WIKI-5's type and then
        // finds no entry for it.
        issue.setIssueType(im.getIssueObject("WIKI-1").getIssueType());
        issue.setSummary("Folder");
        issue.setCustomFieldValue(cf, parent);
        return im.getIssueObject(im.createIssueObject(Host.as("admin"), issue).getKey());
    }

    /**
     * Returns the key from the result because a move to another project gives the issue a new key,
     * which the callers keep for their later checks and deletes.
     */
    private static String update(MutableIssue i, EventDispatchOption option)
    {
        return im.updateIssue(Host.as("admin"), i, option, false).getKey();
    }

    private static void delete(String key, EventDispatchOption option) throws Exception
    {
        im.deleteIssue(Host.as("admin"), im.getIssueObject(key), option, false);
    }

    private static String children(String key)
    {
        String s = "";
        // Joins the outline of each direct child with single spaces; trim drops the trailing
        // space, and an empty list gives "".
        for (Object c : (List<?>) rest.getTreeChild(key).getEntity())
            s += outline(c) + " ";
        return s.trim();
    }

    private static String filtered(String components, String versions)
    {
        // Always filters the WIKI tree with an empty issue key; the component and version strings
        // are passed on unchanged.
        return outline(rest.getFilteredTree("WIKI", "", components, versions).getEntity());
    }

    private static void sync(String pkey)
    {
        // The flag is raised first, as a lookup through the parent field does (see parentField),
        // so syncWikiEntries finds the project marked.
        svc.setSyncRequired(pkey, true);
        svc.syncWikiEntries(pkey);
    }

    @Test
    public void treeTypes() throws Exception
    {
        Host.as("alice");
        // Asking for WIKI-3 gives the whole path down to it, siblings included, while asking for
        // the project key gives only the first level.
        assertEquals("WIKI[WIKI-1[WIKI-2[WIKI-3] WIKI-4]]", outline(tree("WIKI", "WIKI-3", "default")));
        assertEquals("WIKI[WIKI-1]", outline(tree("WIKI", "WIKI", "default")));
        svc.setDocumentationForProject("DOC", "WIKI");
        List<?> both = (List<?>) rest.getTree("WIKI", "WIKI", "default", null).getEntity();
        // The documentation link is removed before any assert, so a failing check cannot leave it
        // set for other tests.
        svc.removeDocumentationForProject("WIKI");
        assertEquals("Imported documentation[DOC[DOC-1]]", titled(both.get(0)));
        svc.setImportable("DOC", true);
        svc.setTemplate("DOC", true);
        assertEquals("Sample & Template[DOC[DOC-1]]", titled(tree("DOC", "DOC", "default")));
        assertEquals("Sample[DOC[DOC-1[DOC-2]]]", outline(tree("WIKI", "", "importTree")));
        assertEquals("Templates[DOC[DOC-1[DOC-2]]]", outline(tree("WIKI", "", "templateTree")));
        // Asked from DOC itself, the template tree is the bare Templates root, so a project does
        // not list itself there.
        assertEquals("Templates", outline(tree("DOC", "", "templateTree")));
        svc.setImportable("DOC", false);
        svc.setTemplate("DOC", false);
        // An unknown tree type, and an unknown project key with editCF, come back as responses
        // with status 500 rather than as exceptions.
        assertEquals(500, rest.getTree("WIKI", "", "nonsense", null).getStatus());
        assertEquals("WIKI[WIKI-1[WIKI-2[WIKI-3] WIKI-4]]", outline(tree("WIKI", "", "editCF")));
        assertEquals(500, rest.getTree("NOPE", "", "editCF", null).getStatus());
        String first = folder("DOC", "DOC-1").getKey(), second = folder("DOC", "DOC-1").getKey();
        // Both folders are deleted at the end, because childrenAndFilteredTree expects DOC-2 to be
        // the only child of DOC-1.
        svc.setImportable("DOC", true);
        assertEquals("Sample[DOC[DOC-1[" + first + " " + second + " DOC-2]]]", outline(tree("WIKI", "", "importTree")));
        svc.setImportable("DOC", false);
        delete(first, ISSUE_DELETED);
        delete(second, ISSUE_DELETED);
    }

    @Test
    public void childrenAndFilteredTree()
    {
        Host.as("alice");
        assertEquals("WIKI-2 WIKI-4", children("WIKI-1"));
        assertEquals("DOC-2", children("DOC-1"));
        Host.as("bob");
        assertEquals("", children("DOC-1"));
        Host.as("alice");
        assertEquals(Arrays.asList("Backend", "Frontend"), rest.getProjectComponents("WIKI").getEntity());
        assertEquals(Arrays.asList("1.0", "2.0"), rest.getProjectVersions("WIKI").getEntity());
        // The partial version "1" keeps WIKI-2; "back" with version "2" leaves only the root;
        // "Front, Back" with a blank version keeps WIKI-2 and WIKI-4.
        assertEquals("WIKI[WIKI-2]", filtered("", "1"));
        assertEquals("WIKI", filtered("back", "2"));
        assertEquals("WIKI[WIKI-2 WIKI-4]", filtered("Front, Back", " "));
    }

    @Test
    public void updateTreeAndSetWikiParentStoreTheMove()
    {
        Host.as("alice");
        // The move is checked twice: in the field right away, and in the service's entry after a
        // sync; moving under the project key WIKI later makes the entry top level.
        rest.getTree("WIKI", "WIKI-4", "updateTree", "WIKI-2");
        assertEquals("WIKI-2", field("WIKI-4"));
        sync("WIKI");
        assertEquals("WIKI-2", parentOf("WIKI-4"));
        rest.getTree("WIKI", "WIKI-4", "updateTree", "WIKI");
        sync("WIKI");
        assertNull(parentOf("WIKI-4"));
        // setWikiParent changes both the entry and the field without a sync call.
        rest.setWikiParent("WIKI-4", "WIKI-3");
        assertEquals("WIKI-3", parentOf("WIKI-4"));
        assertEquals("WIKI-3", field("WIKI-4"));
        // Puts WIKI-4 back under WIKI-1, where the other tests expect it.
        rest.setWikiParent("WIKI-4", "WIKI-1");
    }

    @Test
    public void boardData() throws Exception
    {
        Host.as("alice");
        WikiBoardData d = (WikiBoardData) rest.getWikiBoardData("WIKI", "WIKI-3").getEntity();
        assertEquals("Building with Maven", d.getPageTitle());
        assertEquals("<p>Run mvn package in the project folder.</p>", d.getDescriptionHtml());
        assertTrue(d.getCanEditIssue() && !d.getIssueIsProject());
        assertEquals(2, d.getBreadCrumbList().size());
        assertEquals("WIKI-1", d.getBreadCrumbList().get(0).getKey());
        d = (WikiBoardData) rest.getWikiBoardData("WIKI", "WIKI").getEntity();
        assertTrue(d.getIssueIsProject() && d.getCanAdministerProject());
        Host.as("bob");
        d = (WikiBoardData) rest.getWikiBoardData("DOC", "DOC-2").getEntity();
        // A viewer without rights gets board data whose title is the permission message, not an
        // error response.
        assertEquals("You do not have permission to view this wiki.", d.getPageTitle());
        svc.setProjectDescription("DOC", "Release plans of the documentation team");
        d = (WikiBoardData) rest.getWikiBoardData("DOC", "WIKI").getEntity();
        // Asking DOC's board for the key WIKI gives the title Team Wiki and an empty description,
        // so the description just set on DOC does not show there.
        assertEquals("Team Wiki ", d.getPageTitle() + " " + d.getDescriptionHtml());
        ((DefaultProjectManager) getProjectManager()).addProject("PUB", "Public notes", "admin", "");
        ((DefaultPermissionManager) getPermissionManager()).grant("PUB", "BROWSE_PROJECTS", "bob");
        String page = folder("PUB", "PUB").getKey();
        // folder acted through Host.as("admin"), so bob is selected again before the read.
        Host.as("bob");
        assertEquals("Folder", ((WikiBoardData) rest.getWikiBoardData("PUB", page).getEntity()).getPageTitle());
    }

    @Test
    public void syncFollowsJira() throws Exception
    {
        String foreign = folder("DOC", "DOC-1").getKey();
        String child = folder("DOC", foreign).getKey();
        String gone = folder("DOC", "DOC-1").getKey();
        MutableIssue moved = folder("DOC", "DOC-1");
        // Every change here either bypasses events (DO_NOT_DISPATCH) or goes straight through the
        // service: foreign gets a parent in another project, gone is deleted and moved goes to
        // WIKI, and the DOC sync then has to bring the entries in line.
        svc.updateParentEntryCF(foreign, "WIKI-1");
        delete(gone, DO_NOT_DISPATCH);
        moved.setProjectObject(getProjectManager().getProjectObjByKey("WIKI"));
        String newKey = update(moved, DO_NOT_DISPATCH);
        sync("DOC");
        // The sync drops a parent from another project: the entry becomes top level and the field
        // falls back to the project key DOC, while child keeps foreign as its parent.
        assertNull(parentOf(foreign));
        assertEquals("DOC", field(foreign));
        assertEquals(foreign, parentOf(child));
        assertEquals("none", parentOf(gone));
        assertEquals("none", parentOf(moved.getKey()));
        // WIKI is synced before the moved issue's new key is checked.
        sync("WIKI");
        assertNull(parentOf(newKey));
        for (String key : new String[] {child, foreign, newKey})
            delete(key, ISSUE_DELETED);
    }

    @Test
    public void eventsMakeTreeFollow() throws Exception
    {
        // Each change here sends an event and no sync is called: a new folder gets an entry at
        // once, a field edit moves it, a move to WIKI makes it top level under its new key, and a
        // delete or a switch to WIKI-5's issue type removes it.
        MutableIssue f = folder("DOC", "DOC-1");
        assertEquals("DOC-1", parentOf(f.getKey()));
        f.setCustomFieldValue(cf, "DOC-2");
        update(f, ISSUE_UPDATED);
        assertEquals("DOC-2", parentOf(f.getKey()));
        f = im.getIssueObject(f.getKey());
        f.setProjectObject(getProjectManager().getProjectObjByKey("WIKI"));
        String newKey = update(f, ISSUE_UPDATED);
        assertNull(parentOf(newKey));
        delete(newKey, ISSUE_DELETED);
        assertEquals("none", parentOf(newKey));
        MutableIssue t = folder("WIKI", "WIKI-1");
        assertEquals("WIKI-1", parentOf(t.getKey()));
        t.setIssueType(im.getIssueObject("WIKI-5").getIssueType());
        update(t, ISSUE_UPDATED);
        assertEquals("none", parentOf(t.getKey()));
    }

    @Test
    public void parentField()
    {
        Host.as("alice");
        ParentEntryCF type = Host.start().getModule(ParentEntryCF.class);
        try
        {
            type.getSingularObjectFromString("NOPE-7");
            fail("unknown key accepted");
        }
        catch (FieldValidationException e)
        {
            assertEquals("No project and no issue found with this key.", e.getMessage());
        }
        // Resolving an issue key through the field type marks DOC as needing a sync, so the flag
        // is cleared first to see it set again.
        svc.setSyncRequired("DOC", false);
        assertEquals("DOC-1", type.getSingularObjectFromString("DOC-1"));
        assertTrue(svc.isSyncRequired("DOC"));
        assertEquals("WIKI", type.getSingularObjectFromString("WIKI"));
        Map<?, ?> p = type.getVelocityParameters(im.getIssueObject("WIKI-3"), cf, null);
        // WIKI-1's issue type id is the expected value, so WIKI-3 and WIKI-1 are taken to share
        // the seeded type.
        assertEquals("WIKI-3 WIKI " + im.getIssueObject("WIKI-1").getIssueTypeId(), p.get("issueKey") + " " + p.get("projectKey") + " " + p.get("issueTypeId"));
    }
}
