/*
 * Keeps WikiBoard access settings in two places. The "all" or "selected" modes for menu access and
 * for projects live in JIRA global plugin settings. The user, group and project lists live in one
 * ActiveObjects WikiConfigObj row that both modes share. getConfig starts from defaults, overlays
 * the stored modes and pulls lists from that row, turning user names into name:display pairs. The
 * save methods write the mode first, then, only for "selected", update the first row or create it
 * when the table is empty.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;

import eu.rallalor.wiki.ao.WikiConfigObj;
import eu.rallalor.wiki.json.ConfigData;

import net.java.ao.DBParam;

/**
 * Это класс, который обрабатывает запросы, относящиеся к работе с настройками WikiBoard.
 */
public class ConfigDataService {

    ManagedConfigurationItemService managedConfigurationItemService;

    /**
     * When null, lookups return null and the save methods leave the table untouched, so only
     * plugin settings are read or written.
     */
    private ActiveObjects ao;

    public ConfigDataService(ManagedConfigurationItemService managedConfigurationItemService, ActiveObjects ao ) {
        this.managedConfigurationItemService = managedConfigurationItemService;
        this.ao = ao;
    }

    /**
     * Данные по настройкам
     */
    public ConfigData getConfig() {
        // Defaults that remain when a setting is absent: both modes "all" and every list empty.
        ConfigData config = new ConfigData();
        config.setAllowMenuAccessTo("all");
        config.setMenuAccessUsers("");
        config.setMenuAccessGroups("");
        config.setAllowProjects("all");
        config.setProjectList("");


        // Global plugin settings, shared by the whole instance rather than stored per project.
        PluginSettingsFactory pluginSettingsFactory = ComponentAccessor.getOSGiComponentInstanceOfType(PluginSettingsFactory.class);
        PluginSettings settings = pluginSettingsFactory.createGlobalSettings();

        WikiConfigObj configObj = null;
        //читаем параметр "allowmenuaccessto"
        Object settingValue = settings.get("eu.rallalor.wikiboard.allowmenuaccessto");
        if (settingValue != null && settingValue.toString() != null) {
            config.setAllowMenuAccessTo(settingValue.toString());
            // Compared case-insensitively; user and group lists are loaded only in this mode, so
            // under "all" the stored lists are not returned even if the row still holds them.
            if (settingValue.toString().equalsIgnoreCase("selected")) {
                configObj = getMenuAndProjectAccessList();
                if (configObj != null) {
                    // The raw comma-separated names are kept alongside the display-name form built
                    // on the next line.
                    config.setMenuAccessUserNames(configObj.getMenuAccessUsers());
                    config.setMenuAccessUsers(getUsersWithDisplayNames(configObj.getMenuAccessUsers()));
                    config.setMenuAccessGroups(configObj.getMenuAccessGroups());
                }
            }
        }
        else {
            config.setAllowMenuAccessTo("all");
        }


        //читаем параметр "allowprojects" и список проектов
        settingValue = settings.get("eu.rallalor.wikiboard.allowprojects");
        if (settingValue!=null && settingValue.toString() != null){
            config.setAllowProjects(settingValue.toString());
            // Reuses the row already fetched by the menu branch instead of querying again.
            if (configObj == null){
                configObj = getMenuAndProjectAccessList();
            }

            if (configObj != null) {
                // Unlike the menu lists, the project list is copied whenever the setting exists,
                // even when its value is "all".
                config.setProjectList(configObj.getProjectAccessList());
            }
        }
        else {
            config.setAllowProjects("all");
        }

        return config;
    }

    /**
     * Получить настройки доступа к проектам, пользователям и группам из AO
     * @return конфигурационный объект из БД. Содержит настройки доступа к меню, пользователям, группам и проектам
     */
    public WikiConfigObj getMenuAndProjectAccessList() {

        if (ao != null) {
            WikiConfigObj[] configObjs = ao.find(WikiConfigObj.class);
            if ((configObjs == null)||(configObjs.length==0)){
                return null;
            }
            else {
                // Only the first row returned is used and any further rows are ignored; the save
                // methods likewise edit only the first.
                WikiConfigObj configObj = configObjs[0];
                return configObj;
            }
        }
        else
        {
            return null;
        }
    }



    /**
     * Turns a comma-separated list of user names into name:displayName pairs, each followed by a
     * comma; for example "alice,ghost", where only alice exists with display name Alice Smith,
     * gives "alice:Alice Smith,ghost:ghost,". Null or empty input is returned as is.
     */
    private String getUsersWithDisplayNames(String users){
        if ((users == null)||(users.length()==0)) {
            return users;
        }
        UserManager userManager =  ComponentAccessor.getUserManager();
        String namesWithDisplayNames ="";
        // Pieces are not trimmed, so each is looked up exactly as written, spaces included.
        String[] userNames = users.split(",");
        for (String userName : userNames){
            ApplicationUser user = userManager.getUserByName(userName);
            // An unknown name falls back to itself as the display name rather than being dropped.
            if (user == null) {
                namesWithDisplayNames = namesWithDisplayNames+userName+":"+userName+",";
            } else {
                namesWithDisplayNames = namesWithDisplayNames+userName+":"+user.getDisplayName()+",";
            }
        }
        return namesWithDisplayNames;

    }

    private String getProjectsWithNames(String projectKeys) {
        if ((projectKeys == null) || (projectKeys.length() == 0)) {
            return projectKeys;
        }
        ProjectManager projectManager = ComponentAccessor.getProjectManager();
        String keysWithNames ="";
        String[] keys = projectKeys.split(",");
        for (String key : keys){
            Project proj = projectManager.getProjectByCurrentKeyIgnoreCase(key);
            if (proj == null) {
                keysWithNames = keysWithNames+key + ": ,";
            }
            else {
                keysWithNames = keysWithNames+key + ":" + proj.getName()+",";
            }
        }

        return keysWithNames;
    }


    /**
     * Maps the short keys "allowmenuaccessto" and "allowprojects" to their prefixed global setting
     * names; any other key stores nothing yet still returns true.
     */
    public Boolean saveConfigSetting(String key, String value) {

        PluginSettingsFactory pluginSettingsFactory = ComponentAccessor.getOSGiComponentInstanceOfType(PluginSettingsFactory.class);
        PluginSettings settings = pluginSettingsFactory.createGlobalSettings();

        try {
            // A null key makes the switch throw NullPointerException, which the catch turns into
            // false.
            switch (key) {
                case "allowmenuaccessto" : {
                    settings.put("eu.rallalor.wikiboard.allowmenuaccessto", value);
                    break;
                }

                case "allowprojects" : {
                    settings.put("eu.rallalor.wikiboard.allowprojects", value);
                    break;
                }
            }

        } catch (Exception x) {
            return false;
        }

        return true;
    }


    /**
     * устанавливаем доступность меню для пользователей или групп (или для всех)
     * @param user - текущий админ
     * @param accessType - способ доступа к меню - для всех или для выбранных
     * @param users - пользователи для выборочной настройки доступа
     * @param groups - группы для выборочной настройки доступа
     */
    public Boolean saveMenuAccessData(ApplicationUser user, String accessType, String users, String groups) {

        // The mode is written first and the returned flag reflects only this write; accessType
        // must be non-null for the check that follows.
        Boolean saved = saveConfigSetting("allowmenuaccessto", accessType);

        //теперь пишем новые строки в таблицу AO
        if (accessType.equalsIgnoreCase("selected")) {
            if (ao != null) {

                WikiConfigObj[] configObjs = ao.find(WikiConfigObj.class);
                if ((configObjs == null)||(configObjs.length==0)) {
                    // The saving user's key is recorded only when the row is created; later
                    // updates keep the original key.
                    WikiConfigObj configObj = ao.create(WikiConfigObj.class);
                    configObj.setUserKey(user.getKey());
                    configObj.setMenuAccessUsers(users);
                    configObj.setMenuAccessGroups(groups);
                    configObj.save();
                }
                else {
                    // Only the menu columns change, so the project list stored in the same row
                    // survives.
                    WikiConfigObj configObj = configObjs[0];
                    configObj.setMenuAccessUsers(users);
                    configObj.setMenuAccessGroups(groups);
                    configObj.save();
                }

            }

        }

        // With any mode other than "selected" the row is left as it was, so earlier lists stay
        // stored.
        return saved;
    }


    /**
     * Сохраняем настройки доступа к проектам
     * @param user - текущий пользователь
     * @param accessType - параметр типа доступа allowprojects
     * @param projects - список проектов
     * @return Возвращает признак того, что данные сохранены
     */
    public Boolean saveProjectAccessData(ApplicationUser user, String accessType, String projects) {

        // Same sequence as the menu save: the allowprojects mode is stored first and alone decides
        // the returned flag.
        Boolean saved = saveConfigSetting("allowprojects", accessType);

        //теперь пишем новые строки в таблицу AO
        if (accessType.equalsIgnoreCase("selected")) {
            if (ao != null) {

                WikiConfigObj[] configObjs = ao.find(WikiConfigObj.class);
                if ((configObjs == null)||(configObjs.length==0)) {
                    WikiConfigObj configObj = ao.create(WikiConfigObj.class);
                    configObj.setUserKey(user.getKey());
                    // A newly created row gets only the project list here; its menu user and group
                    // columns are not set by this method.
                    configObj.setProjectAccessList(projects);

                    configObj.save();
                }
                else {
                    WikiConfigObj configObj = configObjs[0];
                    // Updating leaves the menu user and group columns of the shared row untouched.
                    configObj.setProjectAccessList(projects);
                    configObj.save();
                }

            }

        }

        return saved;
    }


}
