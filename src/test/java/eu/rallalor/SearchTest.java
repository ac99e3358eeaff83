/*
 * Checks the query service and its REST resource against folders and attachments seeded once for
 * the class. It covers free-text folder search, folder lists per project, attachment search with
 * filters, sorting, paging and permission warnings, the filter lists, and the search page's login
 * and licence handling. seed adds attachments with fixed sizes and dates, a SEC project whose
 * issues only their reporter may browse, and a lower-case issue type, so the counts in every test
 * rest on this data. The attachment search takes no user argument: each test picks the user with
 * Host.as first, and with no logged-in user the search returns null.
 */
package eu.rallalor;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.*;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.*;
import com.atlassian.jira.project.*;
import com.atlassian.jira.security.DefaultPermissionManager;
import com.atlassian.jira.standin.host.Loader;
import com.atlassian.jira.user.ApplicationUser;

import eu.rallalor.wiki.init.WikiConstants;
import eu.rallalor.wiki.json.*;
import eu.rallalor.wiki.rest.SearchResource;
import eu.rallalor.wiki.service.WikiQueryService;

/** Search: free text over folders, attachments over Jira's tables on MariaDB, filter lists, the search page. */
public class SearchTest
{
    private static Loader loader;
    private static WikiQueryService query;

    @BeforeClass
    public static void seed() throws Exception
    {
        loader = Host.start();
        // Taken from the loader's modules, so the tests use the plug-in's own service instance.
        query = loader.getModule(WikiQueryService.class);
        // seeded: WIKI-1 readme.txt (alice, 1 Mar 24 9:00), WIKI-3 build-notes.txt (bob, 3 Mar 24)
        attach("DOC-2", "alice", "Setup.PDF", 300, "2025-01-15");
        // Two versions of manual.txt on DOC-1, by different authors and of different sizes and
        // dates, used to check which one is marked latest.
        attach("DOC-1", "bob", "manual.txt", 5, "2024-06-20");
        attach("DOC-1", "alice", "manual.txt", 500, "2024-07-01");
        // Adds 51 one-byte logs, one more than a page of fifty, dated 2023 so that the searches
        // starting at 1/Jan/24 leave them out.
        for (int i = 0; i < 51; i++)
        {
            attach("WIKI-4", "admin", "page-" + i + ".log", 1, "2023-05-01");
        }
        // SEC: each issue browsable by its reporter
        Project sec = ((DefaultProjectManager) ComponentAccessor.getProjectManager()).addProject("SEC", "Secure notes", "admin", "");
        ((DefaultPermissionManager) ComponentAccessor.getPermissionManager()).grant("SEC", "BROWSE_PROJECTS", "reporter");
        // The SEC issues take WIKI-1's issue type, so they count as folders.
        com.atlassian.jira.issue.issuetype.IssueType folder = ComponentAccessor.getIssueManager().getIssueObject("WIKI-1").getIssueType();
        DefaultIssueManager issues = (DefaultIssueManager) ComponentAccessor.getIssueManager();
        issues.createIssue(user("bob"), sec, folder, "Secret plan", "SEC-1");
        issues.createIssue(user("admin"), sec, folder, "Secret budget", "SEC-2");
        attach("SEC-1", "bob", "plan.txt", 10, "2024-05-05");
        attach("SEC-2", "admin", "budget.txt", 10, "2024-05-06");
        // A lower-case type name, to check that the type filter list sorts without regard to case.
        ComponentAccessor.getComponent(com.atlassian.jira.config.IssueTypeManager.class).createIssueType("bug", "", (Long) null);
    }

    private static ApplicationUser user(String name)
    {
        return ComponentAccessor.getUserManager().getUserByName(name);
    }

    private static void attach(String key, String author, String name, int size, String day) throws Exception
    {
        ((DefaultAttachmentManager) ComponentAccessor.getAttachmentManager()).addAttachment(ComponentAccessor.getIssueManager().getIssueObject(key),
                user(author), name, "text/plain", new byte[size], new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 10:00"));
    }

    private static AttachmentSearchList search(String projects, String type, String author, String file, String from, String to, int page, int col, String order)
    {
        // The third argument is always empty. Page numbers start at 1, col picks the sort column
        // and order is asc or desc.
        return query.doAttachementSearch(projects, type, "", author, file, from, to, page, col, order);
    }

    private static String files(AttachmentSearchList list)
    {
        // Each row adds key, filename and author key, ending in ';', so an empty list gives an
        // empty string.
        String names = "";
        for (AttachmentSearchResult r : list.getResults())
        {
            names += r.getIssueKey() + " " + r.getFilename() + " " + r.authorKey + ";";
        }
        return names;
    }

    @Test
    public void freeTextSearchFindsBrowsableFoldersByAnyTerm()
    {
        // Terms match separately: 'guides' finds WIKI-2 by its summary and 'checked' finds DOC-2
        // by a comment.
        List<SearchResult> found = query.doFreeTextSearch(Arrays.asList("WIKI", "DOC"), "guides checked", Host.as("alice")).getResults();
        assertEquals("WIKI-2 DOC-2 ", keys(found)); // by summary (the Task WIKI-5 is no folder) and by comment
        SearchResult doc = found.get(1);
        // The DOC-2 hit carries the project name, one attachment, one comment and the description
        // as HTML.
        assertEquals("Documentation 1 1 <p>How to install the product.</p>", doc.documentation + " " + doc.attachments + " " + doc.comments + " "
                + doc.fullContent);
        assertEquals("WIKI-3 WIKI-4 ", keys(query.doFreeTextSearch(Arrays.asList("WIKI"), "builder", Host.as("alice")).getResults()));
        // Only SEC-1 shows, the SEC issue this user reported; SEC-2 is hidden by its reporter-only
        // browse permission.
        assertEquals("WIKI-2 SEC-1 ", keys(query.doFreeTextSearch(Arrays.asList("WIKI", "DOC", "SEC"), "guides checked secret", Host.as("bob")).getResults()));
    }

    private static String keys(List<?> results)
    {
        String keys = "";
        for (Object r : results)
        {
            // Accepts both issues and SearchResults, because findEntries returns issues and the
            // free-text search returns SearchResults.
            keys += (r instanceof Issue ? ((Issue) r).getKey() : ((SearchResult) r).key) + " ";
        }
        return keys;
    }

    @Test
    public void searchResourceHandsTheSearchesOnForTheLoggedInUser()
    {
        SearchResource rest = loader.getModule(SearchResource.class);
        // The resource methods take no user argument and read the logged-in user set here.
        Host.as("alice");
        assertEquals("DOC-2 ", keys(((Envelope) rest.freeText("WIKI,DOC", "checked").getEntity()).getResults()));
        assertEquals("DOC-1 manual.txt bob;", files((AttachmentSearchList) rest.attachments("DOC", "", "", "bob", "manual", "", "", 1, 0, "asc").getEntity()));
        Host.as("bob");
        // The same calls find nothing for a user who may not browse DOC.
        assertEquals("", keys(((Envelope) rest.freeText("WIKI,DOC", "checked").getEntity()).getResults()));
        assertEquals("", files((AttachmentSearchList) rest.attachments("DOC", "", "", "bob", "manual", "", "", 1, 0, "asc").getEntity()));
    }

    @Test
    public void findEntriesGivesTheBrowsableFoldersOfOneProject()
    {
        assertEquals("WIKI-1 WIKI-2 WIKI-3 WIKI-4 ", keys(query.findEntries("WIKI", Host.as("bob"))));
        // One user sees no DOC folders and the other sees two.
        assertEquals("0 2", query.findEntries("DOC", user("bob")).size() + " " + query.findEntries("DOC", user("alice")).size());
    }

    @Test
    public void attachmentSearchFiltersByProjectTypeAuthorNameAndDate()
    {
        Host.as("alice");
        assertEquals("DOC-1 manual.txt bob;", files(search("DOC", "MiniWiki Folder", "bob", "", "", "", 1, 0, "asc")));
        // Empty project and type lists match all of them; the filename match ignores case ('.TXT'
        // finds readme.txt), and a one-day range covers that whole day.
        AttachmentSearchList day = search("", "", "archer", ".TXT", "1/Mar/24", "1/Mar/24", 1, 0, "asc");
        assertEquals("WIKI-1 readme.txt alice;", files(day));
        // Created dates are formatted day/month abbreviation/two-digit year, then the 12-hour
        // time.
        assertEquals("01/Mar/24 9:00 AM", day.getResults().get(0).getCreated());
        AttachmentSearchList range = search("WIKI,DOC", "", "", "", "2/Mar/24", "20/Jun/24", 1, 4, "asc");
        // Both ends of the range are inclusive: 3 Mar and 20 Jun fall in, and sorting by column 4
        // puts them in date order.
        assertEquals("WIKI-3 build-notes.txt bob;DOC-1 manual.txt bob; 2", files(range) + " " + range.getTotal());
        // Each filter alone empties the result: an unknown project, a type with no attachments, an
        // unknown author, or a start date after every file.
        for (String[] f : new String[][] { { "NOPE", "", "", "" }, { "", "Epic", "", "" }, { "", "", "zed", "" }, { "WIKI", "", "", "1/Jan/30" } })
        {
            AttachmentSearchList none = search(f[0], f[1], f[2], "", f[3], "", 1, 0, "asc");
            assertEquals("0 0", none.getResults().size() + " " + none.getTotal());
        }
    }

    @Test
    public void attachmentSearchSortsEachColumnBothWays()
    {
        Host.as("alice");
        // first row per column, ascending then descending (rows from 2023 left out)
        String[] firsts = { "DOC-", "WIKI-", "DOC-1 ", "WIKI-3 ", "build-notes", "Setup.PDF", "alice;", "bob;", "readme", "Setup.PDF", "manual.txt bob",
                "manual.txt alice" };
        for (int i = 0; i < 12; i++)
        {
            // i/2 runs through columns 0 to 5, and odd values of i sort descending. From 1/Jan/24
            // five rows in WIKI and DOC remain: readme, build-notes, Setup.PDF and both versions
            // of manual.txt.
            AttachmentSearchList list = search("WIKI,DOC", "", "", "", "1/Jan/24", "", 1, i / 2, i % 2 == 1 ? "desc" : "asc");
            // The leading space and the trailing ';' let each expected fragment match whole fields
            // at the start or end of the first row.
            String first = " " + files(list).split(";")[0] + ";";
            assertTrue(i + first, list.getTotal() == 5 && first.contains(" " + firsts[i]));
        }
    }

    @Test
    public void attachmentSearchMarksTheLatestVersionAndPagesByFifty()
    {
        Host.as("alice");
        // Sorted by date, the older upload by bob is not the latest, and alice's later file of the
        // same name on the same issue is.
        List<AttachmentSearchResult> v = search("DOC", "", "", "manual", "", "", 1, 4, "asc").getResults();
        assertEquals("bob false, alice true", v.get(0).authorKey + " " + v.get(0).isLatest + ", " + v.get(1).authorKey + " " + v.get(1).isLatest);
        // Pages hold fifty rows: page 1 gives 50 of 51, page 2 gives the remaining one, the total
        // stays 51, and the warning is an empty string.
        AttachmentSearchList one = search("", "", "", "page-", "", "", 1, 2, "asc"), two = search("", "", "", "page-", "", "", 2, 2, "asc");
        assertEquals("50 51 1 51 ", one.getResults().size() + " " + one.getTotal() + " " + two.getResults().size() + " " + two.getTotal() + " " + two.getWarning());
    }

    @Test
    public void attachmentSearchWarnsOfRowsHiddenByIssuePermissions()
    {
        Host.as("bob");
        // SEC-2 matches but may not be browsed: the total counts both rows, the results show one,
        // and a warning says some rows are hidden.
        AttachmentSearchList sec = search("SEC", "", "", "", "", "", 1, 0, "asc");
        assertEquals("SEC-1 plan.txt bob; 2 WARNING:Some results are not shown: you may not browse their issues.",
                files(sec) + " " + sec.getTotal() + " " + sec.getWarning());
        AttachmentSearchList doc = search("DOC", "", "", "", "", "", 1, 0, "asc");
        // For a project the user cannot browse at all, nothing is counted and the warning stays
        // empty.
        assertEquals("0 0 ", doc.getResults().size() + " " + doc.getTotal() + " " + doc.getWarning());
        ComponentAccessor.getJiraAuthenticationContext().setLoggedInUser(null);
        // With no logged-in user the search returns null instead of a list.
        assertNull(search("", "", "", "", "", "", 1, 0, "asc"));
    }

    @Test
    public void filterListsAreSortedByValue()
    {
        Host.as("alice"); // case-insensitive: "bug" first
        assertEquals("[bug, MiniWiki Folder, Sub-task, Task]", query.getIssueTypesForFilter().keySet().toString());
        // Projects map each key to 'name (KEY)', sorted by key.
        assertEquals("{DOC=Documentation (DOC), SEC=Secure notes (SEC), WIKI=Team Wiki (WIKI)}", query.getProjectListForFilter().toString());
        Host.as("bob");
        // Lists only the projects this user may browse.
        assertEquals("[SEC, WIKI]", query.getProjectListForFilter().keySet().toString());
    }

    @Test
    public void searchPageRendersItsViewsBehindTheLicenceCheck()
    {
        Map<String, String> params = new HashMap<String, String>();
        params.put("projectKey", "WIKI");
        params.put("searchTerm", "guides");
        assertTrue(loader.runAction("alice", "WikiSearch", "default", params).getOutput().contains("action=\"WikiSearch!search.jspa\""));
        // Anonymous users are sent to login. For the search command the destination carries the
        // URL-encoded action and its query.
        assertEquals("/jira/login.jsp", loader.runAction(null, "WikiSearch", "default", params).getRedirect());
        assertTrue(loader.runAction(null, "WikiSearch", "search", params).getRedirect().startsWith("/jira/login.jsp?os_destination=%2Fsecure%2FWikiSearch%21search.jspa%3F"));
        // With the licence flag off, search redirects to the licence page, which renders its own
        // message.
        assertEquals("/jira/WikiSearch!license.jspa", loader.runAction("alice", "WikiSearch", "search", params).getRedirect());
        assertTrue(loader.runAction("alice", "WikiSearch", "license", params).getOutput().contains("<h1>No valid licence</h1>"));
        WikiConstants.IS_LICENSE_VALID = true;
        // finally sets the flag back to false even when an assertion fails, so tests that run
        // later see the licence off again.
        try
        {
            Loader.ActionResult result = loader.runAction("alice", "WikiSearch", "search", params);
            assertEquals("success", result.getResult());
            // The output holds the heading, a date pattern and the REST URL the page fetches, with
            // '&' written as '&amp;'.
            assertTrue(result.getOutput(), result.getOutput().contains("Search for: guides (WIKI)") && result.getOutput().contains("d/M/y")
                    && result.getOutput().contains("/rest/miniwiki/1.0/search/freeText?projectKeys=WIKI&amp;searchTerm=guides"));
        }
        finally
        {
            WikiConstants.IS_LICENSE_VALID = false;
        }
    }
}
