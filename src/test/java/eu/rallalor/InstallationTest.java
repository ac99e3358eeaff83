/*
 * Checks the install run on enable and the install admin page against the shared seeded host.
 * Covered are the folder issue type, the managed and locked parent custom field on the default
 * screen, translations, repeat installs, the renaming of older items, the requirement and
 * installation checks, and the schemes, layouts and screens the page builds. Tests run in the
 * order of their letter prefixes, and each builds on the state left by earlier ones. d_ renames
 * the installed items to older names and reinstalls. f_ and g_ then work with items named "Folder"
 * and "Parent Entry", which after d_ no longer exist. The final install in g_ must leave those new
 * items alone.
 */
package eu.rallalor;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItem;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.layout.field.*;
import com.atlassian.jira.issue.fields.screen.*;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.standin.host.Loader;
import com.atlassian.jira.web.action.admin.translation.TranslationManager;

import eu.rallalor.installer.helper.Installer;
import eu.rallalor.installer.services.InstallationServiceImpl;
import eu.rallalor.installer.webwork.gui.CustomizingEntity;

/** Install on enable (InstallationServiceImpl) and the install admin page (WikiInstall, InstallationHelper). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InstallationTest
{
    private static Loader loader;
    /**
     * Created through loader.instantiate so tests can call install and the check methods directly.
     */
    private static InstallationServiceImpl service;
    /**
     * Names the install is expected to give the folder issue type and the parent field, plus the
     * description it gives the type.
     */
    private static final String FOLDER = "MiniWiki Folder", FIELD = "MiniWiki Parent Folder", DESC = eu.rallalor.installer.Constants.ISSUETYPE_FOLDER_DESC;
    /**
     * Empty parameter map for page requests that take no input.
     */
    private static final java.util.Map<String, String> NONE = Collections.emptyMap();

    @BeforeClass
    public static void start()
    {
        loader = Host.start();
        service = (InstallationServiceImpl) loader.instantiate(InstallationServiceImpl.class);
    }

    private static CustomFieldManager fields()
    {
        return ComponentAccessor.getCustomFieldManager();
    }

    /**
     * Returns the issue type with exactly this name, or null if there is none. It fails when a
     * second one turns up, which catches an install that creates a duplicate instead of reusing
     * the existing type.
     */
    private static IssueType type(String name)
    {
        IssueType found = null;
        for (IssueType t : ComponentAccessor.getConstantsManager().getAllIssueTypeObjects())
        {
            if (t.getName().equals(name))
            {
                assertNull("one " + name, found);
                found = t;
            }
        }
        return found;
    }

    /**
     * One string covering all issue types, all custom fields, the items on the default screen's
     * first tab and the parent field's scheme count; two equal strings mean an install changed
     * none of these.
     */
    private static String state()
    {
        return "" + ComponentAccessor.getConstantsManager().getAllIssueTypeObjects() + fields().getCustomFieldObjects()
                + ComponentAccessor.getFieldScreenManager().getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID).getTab(0).getFieldScreenLayoutItems()
                + ComponentAccessor.getFieldConfigSchemeManager().getConfigSchemesForField(fields().getCustomFieldObjectByName(FIELD)).size();
    }

    @Test
    public void a_installCreatesFolderTypeAndManagedLockedFieldOnDefaultScreen()
    {
        IssueType folder = type(FOLDER);
        CustomField cf = fields().getCustomFieldObjectByName(FIELD);
        // The field must use the plug-in's own field type with the text searcher.
        assertSame(fields().getCustomFieldType("eu.rallalor.miniwiki:parent-entry-cf"), cf.getCustomFieldType());
        assertEquals("com.atlassian.jira.plugin.system.customfieldtypes:textsearcher", cf.getCustomFieldSearcher().getKey());
        // Its first configuration scheme is global in scope but tied only to the folder issue
        // type.
        FieldConfigScheme scheme = cf.getConfigurationSchemes().get(0);
        assertTrue(scheme.isGlobal());
        assertEquals("[" + folder.getId() + "]", scheme.getAssociatedIssueTypeIds().toString());

        ManagedConfigurationItem managed = ComponentAccessor.getComponent(ManagedConfigurationItemService.class).getManagedCustomField(cf);
        assertEquals("true LOCKED", managed.isManaged() + " " + managed.getConfigurationItemAccessLevel());

        FieldScreenTab tab = ComponentAccessor.getFieldScreenManager().getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID).getTab(0);
        // The field must be the second item (index 1) on the first tab of the default screen.
        assertEquals(cf.getId(), tab.getFieldScreenLayoutItems().get(1).getFieldId());
    }

    @Test
    public void b_installWritesTranslationsForEnglishGermanRussian()
    {
        TranslationManager tm = ComponentAccessor.getComponent(TranslationManager.class);
        IssueType folder = type(FOLDER);
        CustomField cf = fields().getCustomFieldObjectByName(FIELD);
        // Each row gives a language, a country, the expected issue type name and the expected
        // field name for that locale.
        for (String[] e : new String[][] { { "en", "US", "MiniWiki Folder", "MiniWiki Parent Folder" },
                { "de", "DE", "MiniWiki Ordner", "MiniWiki Elterneintrag" }, { "ru", "RU", "МиниВики папка", "МиниВики родительская папка" } })
        {
            assertEquals(e[2], tm.getIssueConstantTranslation(folder, true, new Locale(e[0], e[1])));
            assertEquals(e[3], tm.getCustomFieldNameTranslation(cf, new Locale(e[0], e[1])));
        }
        // Passing false reads the description translation rather than the name.
        assertTrue(tm.getIssueConstantTranslation(folder, false, Locale.GERMANY).startsWith("Erstellt durch MiniWiki"));
    }

    @Test
    public void c_secondInstallChangesNothing()
    {
        // A second install against unchanged data must leave the whole snapshot equal.
        String before = state();
        service.install();
        assertEquals(before, state());
    }

    @Test
    public void c_theInstallerBuildsTheFieldAndSchemeItemAskedFor()
    {
        // Built with all six collaborators, unlike the partial Installer used elsewhere, so field
        // and scheme building can be called.
        Installer installer = new Installer(ComponentAccessor.getComponent(IssueTypeManager.class), ComponentAccessor.getFieldConfigSchemeManager(),
                ComponentAccessor.getComponent(FieldScreenSchemeManager.class), ComponentAccessor.getConstantsManager(), ComponentAccessor.getFieldLayoutManager(),
                ComponentAccessor.getComponent(ManagedConfigurationItemService.class));
        // Builds a second field of the same type for the folder issue type, under the name asked
        // for.
        CustomField other = installer.buildCustomfield("Other Folder", "", "eu.rallalor.miniwiki:parent-entry-cf",
                "com.atlassian.jira.plugin.system.customfieldtypes:textsearcher", Collections.singletonList(type(FOLDER)));
        assertEquals("Other Folder", other.getUntranslatedName());

        FieldScreen screen = ComponentAccessor.getFieldScreenManager().getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID);
        // Two calls for the same operation must keep the first scheme item as the same object, not
        // replace it.
        FieldScreenScheme scheme = installer.builScreenSchemes("Other Scheme");
        installer.buildScreenSchemeItem(scheme, screen, IssueOperations.CREATE_ISSUE_OPERATION);
        FieldScreenSchemeItem item = scheme.getFieldScreenSchemeItem(IssueOperations.CREATE_ISSUE_OPERATION);
        installer.buildScreenSchemeItem(scheme, screen, IssueOperations.CREATE_ISSUE_OPERATION);
        assertSame(item, scheme.getFieldScreenSchemeItem(IssueOperations.CREATE_ISSUE_OPERATION));
    }

    @Test
    public void d_installOverOldFolderAndParentEntryRenamesThem()
    {
        IssueType folder = type(FOLDER);
        CustomField cf = fields().getCustomFieldObjectByName(FIELD);
        // Older names are put back on the existing type and field, so every installation check
        // must report them as not ok.
        ComponentAccessor.getComponent(IssueTypeManager.class).updateIssueType(folder, "Folder", "Wikientry", null);
        fields().updateCustomField(cf.getIdAsLong(), "Parent Entry", "old", cf.getCustomFieldSearcher());
        for (CustomizingEntity e : service.checkInstallation(new ArrayList<CustomizingEntity>()))
        {
            assertFalse(e.getName(), e.isOk());
        }

        // Install must rename in place: the type keeps its id and gets the standard description,
        // the field object stays the same, and the field's description "old" survives because only
        // the name is changed.
        service.install();

        assertNull(type("Folder"));
        IssueType renamed = type(FOLDER);
        assertEquals(folder.getId(), renamed.getId());
        assertEquals(DESC, renamed.getDescription());
        assertTrue(fields().getCustomFieldObjectsByName("Parent Entry").isEmpty());
        assertEquals("[" + cf + "]", fields().getCustomFieldObjectsByName(FIELD).toString());
        assertEquals("old", cf.getUntranslatedDescription());
    }

    @Test
    public void e_checksReportPluginTypeAndField()
    {
        // Requirements map the plug-in's display name and key to true.
        assertEquals(Collections.singletonMap("rallalor MiniWiki (eu.rallalor.miniwiki)", true), service.checkRequirements());
        // Two checks, the issue type first and then the field, both ok after d_.
        List<CustomizingEntity> found = service.checkInstallation(new ArrayList<CustomizingEntity>());
        assertEquals(2, found.size());
        assertEquals("MiniWiki Folder IssueType true", found.get(0).getName() + " " + found.get(0).getType() + " " + found.get(0).isOk());
        assertEquals("MiniWiki Parent Folder CustomField true", found.get(1).getName() + " " + found.get(1).getType() + " " + found.get(1).isOk());
    }

    @Test
    public void f_installPageListsItemsAndAsksForLogin()
    {
        // Without a user the page redirects to login.
        assertTrue(loader.runAction(null, "WikiInstall", "default", NONE).getRedirect().endsWith("/login.jsp"));
        String page = loader.runAction("admin", "WikiInstall", "default", NONE).getOutput();
        // The page lists each item by name, category and state; after d_, items named "Folder" and
        // "Parent Entry" do not exist, so they show as Missing.
        assertTrue(page, page.contains("<td>Folder</td><td>Vorgangstypen</td><td>Missing</td>"));
        assertTrue(page, page.contains("<td>Parent Entry</td><td>Customfield</td><td>Missing</td>"));
        assertTrue(page, page.contains("<td>rallalor klassisch</td><td>Vorgangstypenschemata</td><td>Missing</td>"));
    }

    @Test
    public void g_installPageBuildsSchemesLayoutsAndScreens()
    {
        // After the POST, no row may say Missing. The plug-in row is the one exception and is
        // removed from the text before the check.
        String page = loader.runAction("admin", "POST", "WikiInstall", "install", Collections.<String, String[]>emptyMap()).getOutput();
        assertFalse(page, page.replace("Plugin</td><td>Missing", "").contains("Missing"));

        IssueType folder = type("Folder");
        CustomField parent = fields().getCustomFieldObjectByName("Parent Entry");
        assertSame(fields().getCustomFieldType("eu.rallalor.miniwiki:parent-entry-cf"), parent.getCustomFieldType());
        String schemes = "";
        for (FieldConfigScheme s : ComponentAccessor.getIssueTypeSchemeManager().getAllSchemes())
        {
            schemes += s.getName() + s.getAssociatedIssueTypeIds().size() + s.getAssociatedIssueTypeIds().contains(folder.getId()) + ",";
        }
        // Both issue type schemes the page builds hold six types, among them the new folder type.
        assertTrue(schemes, schemes.contains("rallalor klassisch6true,rallalor agil6true,"));

        FieldLayoutManager flm = ComponentAccessor.getFieldLayoutManager();
        Long layoutId = null;
        for (EditableFieldLayout l : flm.getEditableFieldLayouts())
        {
            // The last layout with this name wins; it must exist, or getEditableFieldLayout below
            // gets a null id.
            layoutId = l.getName().equals("Folder Feldkonfiguration") ? l.getId() : layoutId;
        }
        assertTrue(flm.getEditableFieldLayout(layoutId).getFieldLayoutItem(parent).isRequired());
        int layoutSchemes = 0;
        for (FieldLayoutScheme s : flm.getFieldLayoutSchemes())
        {
            // Every field layout scheme (two in total) must map the folder type to that layout, in
            // which the parent field is required.
            assertEquals(layoutId, s.getFieldLayoutId(folder.getId()));
            layoutSchemes++;
        }
        assertEquals(2, layoutSchemes);

        FieldScreen screen = null;
        for (FieldScreen s : ComponentAccessor.getFieldScreenManager().getFieldScreens())
        {
            screen = s.getName().equals("MiniWiki Folder") ? s : screen;
        }
        // The folder screen's first tab holds summary, the parent field, description and
        // attachment, in that order.
        assertEquals("[summary, " + parent.getId() + ", description, attachment]", screen.getTab(0).getFieldScreenLayoutItems().toString());
        int screenSchemes = 0;
        FieldScreenSchemeItem item = null;
        for (IssueTypeScreenScheme s : ComponentAccessor.getIssueTypeScreenSchemeManager().getIssueTypeScreenSchemes())
        {
            if (s.getName().startsWith("BS-Maskenschema"))
            {
                // Each issue type screen scheme with this name prefix maps the folder type to one
                // field screen scheme; its default item (null operation) shows the folder screen.
                FieldScreenScheme fss = s.getEntity(folder.getId()).getFieldScreenScheme();
                assertEquals("Folder BM-Schema", fss.getName());
                assertSame(screen, fss.getFieldScreen(null));
                item = fss.getFieldScreenSchemeItem(null);
                screenSchemes++;
            }
        }
        assertEquals(2, screenSchemes);
        // A second POST must keep the same default item object.
        loader.runAction("admin", "POST", "WikiInstall", "install", Collections.<String, String[]>emptyMap());
        assertSame(item, item.getFieldScreenScheme().getFieldScreenSchemeItem(null));

        // A later install on enable must not remove the type and field the page created, and the
        // field must stay the same object.
        service.install();
        assertNotNull(type("Folder"));
        assertSame(parent, fields().getCustomFieldObjectByName("Parent Entry"));
    }
}
