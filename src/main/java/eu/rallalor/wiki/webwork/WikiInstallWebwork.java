/*
 * Checks whether the wiki's Jira configuration exists and can create it. The status check rebuilds
 * two lists of GuiEntity rows for the view. Each row holds a name, the result of an
 * InstallationHelper presence check or plugin lookup, and a category label. The install action
 * builds the issue types, custom field, field layout, screens and schemes in dependency order
 * through the same helper, then runs the check again so the page shows the new state. The lists
 * and plugin flags are instance state that stays empty until one of the two actions has run.
 */
package eu.rallalor.wiki.webwork;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutSchemeEntity;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;

import eu.rallalor.wiki.init.InstallationHelper;
import eu.rallalor.wiki.webwork.gui.GuiEntity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web action whose doDefault shows the installation status and whose doInstall creates the missing
 * configuration before showing the status again.
 */
@SuppressWarnings("serial")
@SupportedMethods(value = { RequestMethod.GET , RequestMethod.POST })
public class WikiInstallWebwork extends JiraWebActionSupport {
    private static final Logger log = LoggerFactory.getLogger(WikiInstallWebwork.class);

    // Built once in the constructor and used by both the presence checks and the install steps, so
    // both work with the same set of Jira managers.
    private final InstallationHelper installHelper;

    // Set only by checkRequirements, from a plugin lookup by key; it stays false until a check has
    // run.
    private boolean jEditorPlugin;
    
    private boolean meetingPlugin;
    
    // Rows for the objects tied to the Folder issue type: the issue type, Parent Entry, its field
    // configuration, screen and screen scheme.
    private List<GuiEntity> ownGuiEntities;
    
    // Rows for the two plugin keys and for the issue type, field layout and issue type screen
    // schemes.
    private List<GuiEntity> otherGuiEntities;
    
    // Returns null until doDefault or doInstall has called checkRequirements.
    public List<GuiEntity> getOwnGuiEntities() {
        return ownGuiEntities;
    }

    public void setOwnGuiEntities(List<GuiEntity> ownGuiEntities) {
        this.ownGuiEntities = ownGuiEntities;
    }

    public List<GuiEntity> getOtherGuiEntities() {
        return otherGuiEntities;
    }

    public void setOtherGuiEntities(List<GuiEntity> otherGuiEntities) {
        this.otherGuiEntities = otherGuiEntities;
    }

    // Receives the Jira managers and passes them all, in this order, to a single
    // InstallationHelper instead of keeping them as fields.
    public WikiInstallWebwork(IssueTypeManager issueTypeManager,
            WorkflowManager workflowManager,
            WorkflowSchemeManager workflowSchemeManager,
            FieldConfigSchemeManager fieldConfigSchemeManager,
            StatusManager statusManager,
            FieldScreenSchemeManager fieldScreenSchemeManager,
            ConstantsManager constantsManager,
            FieldLayoutManager fieldLayoutManager) {
        this.installHelper = new InstallationHelper(issueTypeManager, workflowManager, workflowSchemeManager, 
                fieldConfigSchemeManager, statusManager, fieldScreenSchemeManager, constantsManager, fieldLayoutManager);
    }
    
    /* (non-Javadoc)
     * @see com.atlassian.jira.web.action.JiraWebActionSupport#execute()
     */
    @Override
    public String execute() throws Exception {
        return super.execute();

    }

    // Sends anonymous users to the login page with no return destination; a logged-in user gets a
    // fresh status check and the "success" view.
    public String doDefault() {
        final ApplicationUser user = getLoggedInApplicationUser();
        if(user == null) {
            String url = "/login.jsp";
            return getRedirect(url);
        }
        this.checkRequirements();
        return "success";
    }
    
    // Replaces both lists with new ones on every call, so running it again after an install does
    // not repeat rows. Each plugin is looked up twice, once for its flag and once for its row, and
    // both calls use the same key.
    private void checkRequirements() {
        this.ownGuiEntities = new ArrayList<GuiEntity>();
        this.otherGuiEntities = new ArrayList<GuiEntity>();
        
        this.jEditorPlugin = false;
        this.meetingPlugin = false;
        
        // jEditor prüfen
        if (ComponentAccessor.getPluginAccessor().getPlugin("com.jiraeditor.jeditor") != null)
            this.jEditorPlugin = true;
        
        // Meeting
        if (ComponentAccessor.getPluginAccessor().getPlugin("de.rallalor.meeting") != null)
            this.meetingPlugin = true;
        
        // plugins
        this.otherGuiEntities.add(new GuiEntity("com.jiraeditor.jeditor",
                ComponentAccessor.getPluginAccessor().getPlugin("com.jiraeditor.jeditor") != null,
                "Plugin"));
        // Each row's boolean is the result of the lookup, true when the plugin accessor returns a
        // plugin for that key.
        this.otherGuiEntities.add(new GuiEntity("de.rallalor.meeting",
                ComponentAccessor.getPluginAccessor().getPlugin("de.rallalor.meeting") != null,
                "Plugin"));
        
        // issuetype schemas
        this.otherGuiEntities.add(new GuiEntity("rallalor klassisch", 
                this.installHelper.checkFieldConfigScheme("rallalor klassisch"),
                "Vorgangstypenschemata"));
        this.otherGuiEntities.add(new GuiEntity("rallalor agil", 
                this.installHelper.checkFieldConfigScheme("rallalor agil"),
                "Vorgangstypenschemata"));
        
        // fieldlayoutscheme
        this.otherGuiEntities.add(new GuiEntity("Milestone Fieldlayoutscheme",
                this.installHelper.checkFieldLayoutScheme("Milestone Fieldlayoutscheme"),
                "Feldkonfigurationsschemata"));
        this.otherGuiEntities.add(new GuiEntity("Agile Fieldlayoutscheme",
                this.installHelper.checkFieldLayoutScheme("Agile Fieldlayoutscheme"),
                "Feldkonfigurationsschemata"));

        // screenscheme
        this.otherGuiEntities.add(new GuiEntity("BS-Maskenschema klassisch",
                this.installHelper.checkIssueTypeFieldScreenScheme("BS-Maskenschema klassisch"),
                "Bildschirmmaskenschemata f. Vorgangstypen"));
        this.otherGuiEntities.add(new GuiEntity("BS-Maskenschema agil",
                this.installHelper.checkIssueTypeFieldScreenScheme("BS-Maskenschema agil"),
                "Bildschirmmaskenschemata f. Vorgangstypen"));
        
        // These names match the ones doInstall passes to the build methods, so a successful
        // install turns these rows to true.
        this.ownGuiEntities.add(new GuiEntity("Folder", 
                this.installHelper.checkIssuetype("Folder"),
                "Vorgangstypen"));
        this.ownGuiEntities.add(new GuiEntity("Parent Entry",
                this.installHelper.checkCustomField("Parent Entry"),
                "Customfield"));
        this.ownGuiEntities.add(new GuiEntity("Folder Feldkonfiguration", 
                this.installHelper.checkFieldLayoutSchemeEntity("Folder Feldkonfiguration"),
                "Feldkonfiguration"));
        this.ownGuiEntities.add(new GuiEntity("MiniWiki Folder",
                this.installHelper.checkFieldScreen("MiniWiki Folder"),
                "Bildschirmmaske"));
        this.ownGuiEntities.add(new GuiEntity("Folder BM-Schema",
                this.installHelper.checkFieldScreenScheme("Folder BM-Schema"),
                "Bildschirmmaskenschema"));

    }
    
    /**
     * 
     * @return {@link String} - success
     */
    public String doInstall() {
        // Issuetyps
        List<String> itIds = new ArrayList<String>();
        
        // The Folder issue type is kept because its ID is reused below for both issue type
        // schemes, the custom field's issue type list, the field layout entity and both screen
        // scheme entities.
        IssueType folder = installHelper.buildIssueType("Folder", "Wikientry", "/images/icons/issuetypes/task_agile.png");
        itIds.add(folder.getId());
        itIds.add(installHelper.buildIssueType("Unteraufgabe", "", "").getId());
        itIds.add(installHelper.buildIssueType("Arbeitspaket", "", "").getId());
        itIds.add(installHelper.buildIssueType("Meilenstein", "", "").getId());
        itIds.add(installHelper.buildIssueType("Besprechung", "", "").getId());
        itIds.add(installHelper.buildIssueType("offener Punkt", "", "").getId());

        // The classic scheme receives the six IDs collected above, with Folder first.
        installHelper.buildIssueTypeScheme("rallalor klassisch", "", itIds);

        // A new list is used so the agile scheme gets its own set of IDs; only Folder,
        // Unteraufgabe, Besprechung and offener Punkt are named in both.
        itIds = new ArrayList<String>();
        itIds.add(folder.getId());
        itIds.add(installHelper.buildIssueType("Story", "", "").getId());
        itIds.add(installHelper.buildIssueType("Unteraufgabe", "", "").getId());
        itIds.add(installHelper.buildIssueType("Epos", "", "").getId());
        itIds.add(installHelper.buildIssueType("Besprechung", "", "").getId());
        itIds.add(installHelper.buildIssueType("offener Punkt", "", "").getId());

        installHelper.buildIssueTypeScheme("rallalor agil", "", itIds);
        
        //  Customfield
        List<IssueType> list = new ArrayList<IssueType>();
        list.add(folder);
        
        // The custom field is given a list that holds only the Folder issue type. The key strings
        // name the field's type and its searcher.
        CustomField parentEntry = this.installHelper.buildCustomfield("Parent Entry", 
                "Uebergerordneter Wikieintrag", "eu.rallalor.miniwiki:parent-entry-cf",
                "com.atlassian.jira.plugin.system.customfieldtypes:textsearcher", list);
        
        //Field Layout
        List<FieldLayoutItem> items = new ArrayList<FieldLayoutItem>();

        // The layout gets a single item, for the Parent Entry field just created.
        items.add(this.installHelper.buildFieldLayoutItem(parentEntry, false, true));
   
        EditableFieldLayout milestoneLayout = this.installHelper.buildEditableFieldLayout(
                "Folder Feldkonfiguration", "Folder Feldkonfiguration", items);
        
        //  Field Layout Scheme
        List<FieldLayoutSchemeEntity> entities = new ArrayList<FieldLayoutSchemeEntity>();
        
        // Maps the Folder issue type ID to the layout built above. The scheme name is passed to
        // the entity as well.
        entities.add(this.installHelper.buildFieldLayoutEntity(milestoneLayout, folder.getId(), "Milestone Fieldlayoutscheme"));
        this.installHelper.buildFieldLayoutScheme("Milestone Fieldlayoutscheme", "", entities);

        // The agile scheme is given the same entity list, so both field layout schemes map Folder
        // to the same layout.
        this.installHelper.buildFieldLayoutScheme("Agile Fieldlayoutscheme", "", entities);   
        
        // Field Screen
        FieldScreen fieldScreen = this.installHelper.buildFieldScreen("MiniWiki Folder", "Wikientry Fieldscreen", null, "");
        
        // associate fields
        
        this.installHelper.associateFieldToScreen(ComponentAccessor.getFieldManager().getField("summary"), fieldScreen);
        
        this.installHelper.associateFieldToScreen(parentEntry, fieldScreen);

        this.installHelper.associateFieldToScreen(ComponentAccessor.getFieldManager().getField("description"), fieldScreen);

        this.installHelper.associateFieldToScreen(ComponentAccessor.getFieldManager().getField("attachment"), fieldScreen);
        
        // The screen scheme gets one item, pointing at the new screen, with null as the third
        // argument.
        FieldScreenScheme fieldScreenScheme = this.installHelper.builScreenSchemes("Folder BM-Schema");
        this.installHelper.buildScreenSchemeItem(fieldScreenScheme, fieldScreen, null);

        // Both issue type screen schemes map the Folder issue type ID to the same Folder screen
        // scheme.
        IssueTypeScreenScheme issueTypeScreenScheme = installHelper.buildIssueTypeScreenSchemes("BS-Maskenschema klassisch", "");
        this.installHelper.buildIssueTypeScreenSchemeEntitiy(issueTypeScreenScheme, fieldScreenScheme, folder.getId());

        issueTypeScreenScheme = installHelper.buildIssueTypeScreenSchemes("BS-Maskenschema agil", "");
        this.installHelper.buildIssueTypeScreenSchemeEntitiy(issueTypeScreenScheme, fieldScreenScheme, folder.getId());

        // The status lists are rebuilt after all build steps, so the returned view shows what now
        // exists.
        this.checkRequirements();
        return "success";
    }

    /**
     * @return the jEditorPlugin
     */
    public boolean isjEditorPlugin() {
        // Reflects only the last checkRequirements run, not the current plugin state.
        return this.jEditorPlugin;
    }

    /**
     * @param jEditorPlugin the jEditorPlugin to set
     */
    public void setjEditorPlugin(boolean jEditorPlugin) {
        this.jEditorPlugin = jEditorPlugin;
    }

    /**
     * @return the meetingPlugin
     */
    public boolean isMeetingPlugin() {
        return this.meetingPlugin;
    }

    /**
     * @param meetingPlugin the meetingPlugin to set
     */
    public void setMeetingPlugin(boolean meetingPlugin) {
        this.meetingPlugin = meetingPlugin;
    }    
}
