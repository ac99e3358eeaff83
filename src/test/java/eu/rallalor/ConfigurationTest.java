/*
 * Exercises access configuration, menu visibility, recent-project links, the paged project list,
 * per-project configuration, admin panels and the licence check, using modules taken from the
 * loader that Host.start() shares across the JVM. The static fields are filled once in start() and
 * reused by every test. config() logs in as admin, saves both menu and project access, and reads
 * the result back. Tests run in name order, and settings they save (access modes, the added ZED
 * and CFG projects, the licence flag) stay in place for the tests after them.
 */
package eu.rallalor;

import static com.atlassian.jira.component.ComponentAccessor.*;
import static org.junit.Assert.*;

import java.util.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.screen.*;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.plugin.webfragment.contextproviders.AbstractJiraContextProvider;
import com.atlassian.jira.plugin.webfragment.model.*;
import com.atlassian.jira.project.*;
import com.atlassian.jira.standin.host.*;

import eu.rallalor.installer.helper.Installer;
import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.components.RecentProjectsFactory;
import eu.rallalor.wiki.init.WikiConstants;
import eu.rallalor.wiki.json.*;
import eu.rallalor.wiki.license.*;
import eu.rallalor.wiki.rest.*;
import eu.rallalor.wiki.service.*;
import eu.rallalor.wiki.webpanels.*;

/** Access config, menu, recent projects, project lists, configuring a project, admin panels, licence. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurationTest
{
    /**
     * Same loader instance for every test class in this JVM, so data written here is visible to
     * later tests.
     */
    private static Loader loader;
    private static WikiBoardResource tree;
    private static WikiQueryServiceImpl query;
    /**
     * Empty context map for conditions and link factories that take a map but need no entries; it
     * is shared, so it must stay empty.
     */
    private static final Map<String, Object> NONE = new HashMap<String, Object>();

    @BeforeClass
    public static void start()
    {
        loader = Host.start();
        tree = loader.getModule(WikiBoardResource.class);
        query = (WikiQueryServiceImpl) loader.getModule(WikiQueryService.class);
    }

    /**
     * Writes menu access (mode, comma-separated user names, group names) and project access (mode,
     * key list), then reads all configuration back; it leaves admin logged in, so callers must log
     * in their own user again.
     */
    private static ConfigData config(String menu, String users, String groups, String projects, String list)
    {
        Host.as("admin");
        tree.updateMenuAccessConfig(menu, users, groups);
        tree.updateProjectAccessConfig(projects, list);
        return (ConfigData) tree.getConfigurationData("all").getEntity();
    }

    @Test
    public void accessConfigReadsBackWhatWasSavedWithDisplayNames()
    {
        // A name with no user behind it is kept: in the user list it is paired with itself
        // ("ghost:ghost") where a known user gets a display name, and each pair ends with a comma.
        ConfigData d = config("selected", "alice,ghost", "doc-team", "selected", "DOC");
        assertEquals("selected|alice,ghost|alice:Alice Archer,ghost:ghost,|doc-team|selected|DOC", d.getAllowMenuAccessTo() + "|"
                + d.getMenuAccessUserNames() + "|" + d.getMenuAccessUsers() + "|" + d.getMenuAccessGroups() + "|"
                + d.getAllowProjects() + "|" + d.getProjectList());
        // With both modes back on "all" and no lists, the user string is empty, which is where the
        // trailing space in "all all " comes from.
        d = config("all", "", "", "all", "");
        assertEquals("all all ", d.getAllowMenuAccessTo() + " " + d.getAllowProjects() + " " + d.getMenuAccessUsers());
    }

    @Test
    public void menuShowsForAllOrForListedUsersAndGroups()
    {
        config("all", "", "", "all", "");
        assertEquals("true", menu("bob"));
        // "Bob" matches user bob despite the case. alice is listed only through doc-team. admin is
        // in neither list and gets false, as does a logged-out request.
        config("selected", "Bob", "doc-team", "all", "");
        assertEquals("true true false false", menu("bob") + " " + menu("alice") + " " + menu("admin") + " " + menu(null));
        // A name or group that merely contains the user's name or group ("jimbob", "old-doc-team")
        // is not a match.
        config("selected", "jimbob", "old-doc-team", "all", "");
        assertEquals("false false", menu("bob") + " " + menu("alice"));
    }

    /**
     * A null user is logged in under the name "-" so the condition runs for that name; the test
     * expects false for it.
     */
    private static String menu(String user)
    {
        Host.as(user == null ? "-" : user);
        return "" + loader.getModule(WikiMenuRenderCondition.class).shouldDisplay(NONE);
    }

    @Test
    public void recentProjectsAreTheVisitedOnesLimitedToSelected()
    {
        // Recent links come from project pages rendered for alice. The one visited last (WIKI) is
        // listed first, and bob, who visited none, gets an empty list.
        RecentProjectsFactory factory = loader.getModule(RecentProjectsFactory.class);
        loader.renderProjectPage("alice", "DOC", null);
        loader.renderProjectPage("alice", "WIKI", null);
        List<SimpleLink> links = factory.getLinks(Host.as("alice"), NONE);
        assertEquals(2, links.size());
        assertEquals("Team Wiki (WIKI) Documentation (DOC)", links.get(0).getLabel() + " " + links.get(1).getLabel());
        assertTrue(links.get(0).getUrl().endsWith("/secure/WikiBoard.jspa?projectKey=WIKI"));
        assertTrue(factory.getLinks(Host.as("bob"), NONE).isEmpty());
        // Once project access is limited to DOC, WIKI drops out of alice's recent links even
        // though she visited it.
        config("all", "", "", "selected", "DOC");
        links = factory.getLinks(Host.as("alice"), NONE);
        assertEquals("1 Documentation (DOC)", links.size() + " " + links.get(0).getLabel());
    }

    /**
     * Joins the project keys of one page, followed by "/" and the total number of matches. Only
     * when size is 10 does each key also get ":reference:status", so the page size doubles as a
     * switch for detailed output.
     */
    private static String keys(String sortBy, String search, String order, int startAt, int size)
    {
        ProjectPaginatedList page = (ProjectPaginatedList) loader.getModule(BrowseProjectResource.class)
                .projectList(sortBy, search, order, startAt, size).getEntity();
        String keys = "";
        for (ProjectList p : page.projectList)
        {
            keys += p.getProjectKey() + (size == 10 ? ":" + p.getReferenceProject() + ":" + p.getWikiStatus() : "") + " ";
        }
        return keys + "/" + page.totalCount;
    }

    /**
     * Cast so that addProject, which the tests need, can be called.
     */
    private static DefaultProjectManager projects()
    {
        return (DefaultProjectManager) getProjectManager();
    }

    @Test
    public void projectListSearchesSortsPagesAndGivesStatusAndReference()
    {
        // ZED has bob as lead and an "Archive" category, giving the search, sort and lead cases
        // below a third project that differs from DOC and WIKI.
        ProjectImpl zed = (ProjectImpl) projects().addProject("ZED", "Zulu docs", "bob", "");
        zed.setProjectCategory(new ProjectCategory()
        {
            public Long getId() { return 1L; }
            public String getName() { return "Archive"; }
            public String getDescription() { return ""; }
        });
        // Setting DOC as WIKI's documentation project is what puts "DOC" in WIKI's reference
        // column below.
        ProjectWikiObj wiki = query.getWikiForProject("WIKI");
        wiki.setDocumentation(query.getWikiForProject("DOC"));
        wiki.save();
        Host.as("admin");
        // Ascending by key with details. Projects without a reference show nothing between the
        // colons, and all three currently have status "warning".
        assertEquals("DOC::warning WIKI:DOC:warning ZED::warning /3", keys("key", "", "asc", 0, 10));
        // "DoC" matches case-insensitively, both the DOC key and ZED's name "Zulu docs".
        // Descending gives ZED then DOC, and the total becomes 2.
        assertEquals("ZED DOC /2", keys("key", "DoC", "desc", 0, 9));
        // Searching "bob" finds only ZED, the one project whose lead is bob.
        assertEquals("ZED /1", keys("lead", "bob", "asc", 0, 9));
        assertEquals("ZED WIKI DOC /3", keys("lead", "", "desc", 0, 9));
        // With a page size of 1 the page holds only the first entry, while the total still counts
        // all three matches.
        assertEquals("ZED /3", keys("type", "", "asc", 0, 1));
        assertEquals("WIKI /3", keys("key", "", "asc", 1, 1));
        // A start equal to the total gives an empty page but keeps the total at 3.
        assertEquals("/3", keys("key", "", "asc", 3, 5));

        // bob sees a single project. admin sees all three, ordered by name, so "Zulu docs" is
        // third.
        assertEquals(1, query.getProjects(Host.as("bob")).size());
        List<ProjectList> all = query.getProjects(Host.as("admin"));
        assertEquals("Documentation Zulu docs", all.get(0).getProjectName() + " " + all.get(2).getProjectName());
    }

    @Test
    public void statusTurnsFromErrorToSuccessWhenTheProjectIsConfigured()
    {
        Host.as("admin");
        Project project = projects().addProject("CFG", "Own", "admin", "");
        IssueTypeSchemeManager schemes = getIssueTypeSchemeManager();
        // The new scheme holds only the first issue type, so the folder issue type is missing from
        // CFG.
        schemes.addProjectAssociation(schemes.create("CFG scheme", "", Arrays.asList(getConstantsManager()
                .getAllIssueTypeObjects().iterator().next().getId())), project);
        Installer installer = new Installer(getComponent(IssueTypeManager.class), null, null, null, null, null);
        String folder = installer.getExistingIssueType("MiniWiki Folder").getId();
        CustomField field = installer.getCustomField("MiniWiki Parent Folder");
        FieldScreen screen = getFieldScreenManager().getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID);
        // Taking the parent field off the default screen is the second gap; with the missing issue
        // type, that makes the two items reported below.
        screen.removeFieldScreenLayoutItem(field.getId());
        assertEquals(2, installer.GetNonConfiguredItems(project).size());
        IssueTypeScreenScheme itss = getIssueTypeScreenSchemeManager().getIssueTypeScreenScheme(project);
        assertNull(itss.getEntity(folder));
        assertEquals("error", query.getProjectWikiStatus("CFG"));

        // Configuring CFG must close both gaps: it adds the folder type and a screen scheme entry
        // for it, puts the field back on the screen and makes it required in the folder type's
        // layout. After that the status turns from "error" to "success".
        assertEquals(200, tree.configurePluginForProject("CFG").getStatus());
        assertTrue(installer.IsFolderTypeAddedToProject(project));
        assertNotNull(itss.getEntity(folder));
        assertTrue(screen.containsField(field.getId()));
        assertTrue(getFieldLayoutManager().getFieldLayout(project.getId(), folder)
                .getFieldLayoutItem(field).isRequired());
        assertEquals("success", query.getProjectWikiStatus("CFG"));
    }

    /**
     * Builds a GET request for /browse/WIKI with no parameters, pairs it with the WIKI project,
     * and returns the provider's context map for the given user.
     */
    private static Map<String, Object> panel(Class<? extends AbstractJiraContextProvider> type, String user)
    {
        JiraHelper helper = new JiraHelper(StandinRequest.create("GET", loader.getBaseUrl(), "/browse/WIKI",
                new HashMap<String, String[]>()), getProjectManager().getProjectObjByKey("WIKI"));
        return loader.getModule(type).getContextMap(Host.as(user), helper);
    }

    @Test
    public void adminPanelsShowOnlyToProjectAdministratorsWithTheirFlags()
    {
        AdminPanelRenderCondition condition = loader.getModule(AdminPanelRenderCondition.class);
        Map<String, Object> context = Collections.<String, Object>singletonMap("project",
                getProjectManager().getProjectObjByKey("WIKI"));
        Host.as("alice");
        // alice administers WIKI and bob does not, so for bob both the condition and the rendered
        // status panel are refused.
        assertTrue(condition.shouldDisplay(context));
        Host.as("bob");
        assertFalse(condition.shouldDisplay(context));
        assertNull(loader.renderWebPanel("bob", "wiki-status-panel", "WIKI"));

        Map<String, Object> admin = panel(AdminPanelContextProvider.class, "alice");
        // For alice, a project admin without global rights, "admin" is false and import is off;
        // the global user "admin" gets true.
        assertEquals("WIKI false false", admin.get("projectKey") + " " + admin.get("isImportable") + " " + admin.get("admin"));
        assertEquals(true, panel(AdminPanelContextProvider.class, "admin").get("admin"));
        assertTrue(((Object[]) admin.get("links")).length > 0);

        Map<String, Object> status = panel(WikiStatusContextProvider.class, "alice");
        // WIKI is configured and has a meeting. alice is not a Jira admin. There are no missing
        // items, but there is one recommendation warning.
        assertEquals("true true false true [] 1", status.get("isConfigured") + " " + status.get("hasMeeting") + " " + status.get("isJiraAdmin")
                + " " + status.get("hasWarnings") + " " + status.get("nonConfiguredList") + " " + ((List<?>) status.get("recommendationWarningList")).size());
    }

    @Test
    public void licenceConditionRefusesAndLicensedPagesRedirect()
    {
        // The flag is set to true first so the assertion below can show that the condition itself
        // reset it to false when it refused.
        WikiConstants.IS_LICENSE_VALID = true;
        assertFalse(loader.getModule(IsPluginLicensedCondition.class).shouldDisplay(NONE));
        assertFalse(WikiConstants.IS_LICENSE_VALID);
        Map<String, String> params = Collections.singletonMap("projectKey", "WIKI");
        // A licensed page opened without a valid licence redirects to the licence view, and
        // admin's menu comes back empty.
        assertTrue(loader.runAction("alice", "WikiBoard", "", params).getRedirect().endsWith("/WikiSearch!license.jspa"));
        assertTrue(loader.menu("admin", null).isEmpty());
    }
}
