/*
 * Installs and checks the Jira setup the MiniWiki plugin needs: a folder issue type, a
 * parent-folder custom field tied to it, that field's place on the default screen, and
 * translations. The constructor hands most Jira managers to an Installer, which receives the
 * creating, renaming and checking calls. The constructor also keeps the locale, constants and
 * translation managers for the translation step. install() calls renameOldMiniWikiItems before
 * building anything. It then builds the issue type first, because its list is the context passed
 * when the custom field is built and its id is needed to look up the constant for translation.
 */
package eu.rallalor.installer.services;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.IssueConstant;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.web.action.admin.translation.TranslationManager;

import eu.rallalor.installer.Constants;
import eu.rallalor.installer.helper.Installer;
import eu.rallalor.installer.webwork.gui.CustomizingEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallationServiceImpl implements InstallationService {

    private static final Logger log = LoggerFactory.getLogger(InstallationServiceImpl.class);

    //Installer
    private final Installer installer;

    /**
     * These three managers are used only by the translation step of install(); the others are used
     * only through the Installer.
     */
    private LocaleManager localeManager;

    private ConstantsManager constantsManager;

    private TranslationManager translationManager;

    //Constructor
    public InstallationServiceImpl(IssueTypeManager issueTypeManager, FieldLayoutManager fieldLayoutManager, FieldConfigSchemeManager fieldConfigSchemeManager, FieldScreenSchemeManager fieldScreenSchemeManager, ConstantsManager constantsManager, TranslationManager translationManager, LocaleManager localeManager, ManagedConfigurationItemService managedConfigurationItemService) {

        // constantsManager goes both to the Installer and into its own field, since install() also
        // needs it to look up the issue constant for translations.
        installer = new Installer(issueTypeManager, fieldConfigSchemeManager, fieldScreenSchemeManager, constantsManager, fieldLayoutManager, managedConfigurationItemService);

        this.localeManager = localeManager;
        this.constantsManager = constantsManager;
        this.translationManager = translationManager;

    }

    @Override
    public Map<String, Boolean> checkRequirements() {
        // The key is the label shown to the user, and the value is whatever pluginChecker reports
        // for the MiniWiki plugin key.
        Map<String, Boolean> data = new HashMap<String, Boolean>();
        data.put("rallalor MiniWiki (eu.rallalor.miniwiki)", installer.pluginChecker("eu.rallalor.miniwiki"));
        return data;
    }

    @Override
    public List<CustomizingEntity> checkInstallation(ArrayList<CustomizingEntity> customizingEntities) {
        // The caller's list is changed in place and returned, so each call appends two more
        // entries, the issue type check and the custom field check, after whatever the list
        // already held.
        customizingEntities.add(new CustomizingEntity(Constants.ISSUETYPE_FOLDER, "rallalor MiniWiki", installer.checkIssuetype(Constants.ISSUETYPE_FOLDER), "IssueType"));
        customizingEntities.add(new CustomizingEntity(Constants.CUSTOMFIELD_PARENTENTRY, "rallalor MiniWiki", installer.checkCustomField(Constants.CUSTOMFIELD_PARENTENTRY), "CustomField"));
        return customizingEntities;
    }

    @Override
    public void install() {
        //rename old MiniWiki items
        installer.renameOldMiniWikiItems();

        //create ISSUE TYPE 
        IssueType folder = installer.buildIssueType(Constants.ISSUETYPE_FOLDER, Constants.ISSUETYPE_FOLDER, getFolderIconUrl());
        // This one-element list holding the folder type is the context handed to buildCustomfield.
        List<IssueType> availableContext = new ArrayList<IssueType>();
        availableContext.add(folder);

        //create CUSTOM FIELD 1
        CustomField parentEntryCF = installer.buildCustomfield(Constants.CUSTOMFIELD_PARENTENTRY, "The parent of the current folder", Constants.PLUGIN_WIKI_KEY + ":parent-entry-cf", "com.atlassian.jira.plugin.system.customfieldtypes:textsearcher", availableContext);

        //add the custom field to the first tab of the default screen
        FieldScreenManager fieldScreenManager = ComponentAccessor.getFieldScreenManager();
        FieldScreen defaultScreen = fieldScreenManager.getFieldScreen(FieldScreen.DEFAULT_SCREEN_ID);

        // The null check lets install() go on when no custom field came back. The containsField
        // check keeps a repeated install from adding the field to the screen a second time.
        if (parentEntryCF != null && !defaultScreen.containsField(parentEntryCF.getId())) {
            FieldScreenTab firstTab = defaultScreen.getTab(0);
            // store() writes the changed tab back; without it the added item would not be saved.
            firstTab.addFieldScreenLayoutItem(parentEntryCF.getId(), 1);
            firstTab.store();
        }

        //handle <translations>
        Set<Locale> localeEnglish = new HashSet<Locale>();
        Locale localeDeutsch = null;
        Locale localeRussian = null;
        // Locales are matched on their exact toString form, so "de_DE" matches but "de" or "de_AT"
        // do not. Both en_GB and en_US go into one set, while German and Russian each keep a
        // single locale.
        for (Locale loc : localeManager.getInstalledLocales()) {
            if (loc.toString().equals("en_GB")) {
                localeEnglish.add(loc);
            }
            if (loc.toString().equals("en_US")) {
                localeEnglish.add(loc);
            }
            if (loc.toString().equals("de_DE")) {
                localeDeutsch = loc;
            }
            if (loc.toString().equals("ru_RU")) {
                localeRussian = loc;
            }
        }

        // English translations reuse the constant names and description. The custom field gets its
        // name with an empty description. This block has no try, so a failure here leaves
        // install() with its exception.
        for (Locale locale : localeEnglish) {
            String translationPrefix = "jira.translation.issuetype";
            String constType = ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE;
            IssueConstant issueConstant = constantsManager.getConstantObject(constType, folder.getId());
            translationManager.setIssueConstantTranslation(issueConstant, translationPrefix, locale, Constants.ISSUETYPE_FOLDER, Constants.ISSUETYPE_FOLDER_DESC);
            if (parentEntryCF != null) {
                translationManager.setCustomFieldTranslation(parentEntryCF, locale, Constants.CUSTOMFIELD_PARENTENTRY, "");
            }
        }

        if (localeDeutsch != null) {
            String translationPrefix = "jira.translation.issuetype";
            String constType = ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE;
            IssueConstant issueConstant = constantsManager.getConstantObject(constType, folder.getId());
            // A failure on the German issue-type translation is only printed to standard output,
            // and the custom field translation below still runs.
            try {
                translationManager.setIssueConstantTranslation(issueConstant, translationPrefix, localeDeutsch, "MiniWiki Ordner", "Erstellt durch MiniWiki Plugin - bitte nicht editieren bzw. löschen. Vorgangstyp für Wiki Bereich.");
            } catch (Exception ex) {
                System.out.println("*** MiniWiki unable to set translation for ordner: " + ex.getMessage());
            }
            if (parentEntryCF != null) {
                translationManager.setCustomFieldTranslation(parentEntryCF, localeDeutsch, "MiniWiki Elterneintrag", "");
            }
        }

        if (localeRussian != null) {
            String translationPrefix = "jira.translation.issuetype";
            String constType = ConstantsManager.ISSUE_TYPE_CONSTANT_TYPE;
            IssueConstant issueConstant = constantsManager.getConstantObject(constType, folder.getId());
            // Same handling as the German block: an issue-type translation error is printed and
            // the custom field translation is still attempted.
            try {
                translationManager.setIssueConstantTranslation(issueConstant, translationPrefix, localeRussian, "МиниВики папка", "Создано МиниВики плагином - пожалуйста не изменяйте и не удаляйте. Тип задачи для МиниВики доски.");
            } catch (Exception ex) {
                System.out.println("*** MiniWiki unable to set translation for ordner: " + ex.getMessage());
            }
            if (parentEntryCF != null) {
                translationManager.setCustomFieldTranslation(parentEntryCF, localeRussian, "МиниВики родительская папка", "");
            }
        }
        //handle </translations>
    }

    //checks the icon file - fallback PNG
    public String getFolderIconUrl() {
        String svgIcon = "/images/icons/issuetypes/documentation.svg";
        String pngIcon = "/images/icons/issuetypes/documentation.png";
        // java.io.File checks this absolute path on the server's local file system. The SVG path
        // is returned only when a regular file exists there; a missing path or a directory gives
        // the PNG path.
        File f = new File(svgIcon);
        if (f.exists() && !f.isDirectory()) {
            return svgIcon;
        } else {
            return pngIcon;
        }
    }

    public void test() {

    }

}
