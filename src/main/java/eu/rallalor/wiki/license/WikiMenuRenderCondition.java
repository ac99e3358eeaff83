/*
 * Decides whether the wiki menu is shown to the logged-in user, using the configuration read
 * through ConfigDataService. The menu is open to everyone when there is no configuration, when the
 * allow setting is empty, or when it is "all" in any letter case. Otherwise the user must appear
 * in the comma-separated user name list or belong to a group in the comma-separated group list,
 * compared without regard to case. Any exception during the check hides the menu.
 */
package eu.rallalor.wiki.license;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.Condition;

import eu.rallalor.wiki.json.ConfigData;
import eu.rallalor.wiki.service.ConfigDataService;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class WikiMenuRenderCondition implements Condition {

    private ActiveObjects ao;
    private ManagedConfigurationItemService managedConfigurationItemService;

    public WikiMenuRenderCondition(ManagedConfigurationItemService conf, ActiveObjects ao) {

        this.ao = ao;
        managedConfigurationItemService = conf;
    }

    @Override
    public boolean shouldDisplay(Map<String, Object> context) {
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        return hasPermission(user);
    }

    private boolean hasPermission(ApplicationUser user) {
        try {
            // A new service is built on every evaluation, so each check reads the configuration as
            // it stands at that moment.
            ConfigDataService confService = new ConfigDataService(managedConfigurationItemService, ao);
            ConfigData config = confService.getConfig();
            if (config == null || config.getAllowMenuAccessTo() == null || config.getAllowMenuAccessTo().length() == 0) {
                return true; //menue available to all users
            }
            // Any other non-empty allow value falls through to the user and group lists below.
            if (config.getAllowMenuAccessTo().equalsIgnoreCase("all")) {
                return true; //menu available to all user
            }
            String userList = config.getMenuAccessUserNames();
            if (userList != null && userList.length() > 0) {
                if (!userList.endsWith(",")) {
                    userList += ",";
                }
                // Wrapping the list in commas makes the lookup match whole entries only:
                // "Alice,Bob" becomes ",alice,bob,", so ",bob," matches but ",bo," does not.
                userList = "," + userList.toLowerCase();
                // With no logged-in user, user is null and this call throws, which the catch below
                // turns into a hidden menu.
                if (userList.contains("," + user.getUsername().toLowerCase() + ",")) {
                    return true;
                }
            }
            String groupList = config.getMenuAccessGroups();
            if (groupList != null && groupList.length() > 0) {
                if (!groupList.endsWith(",")) {
                    groupList += ",";
                }
                groupList = "," + groupList.toLowerCase();

                // Each of the user's group names is lowercased and wrapped in commas the same way,
                // and the first match grants access.
                Collection<String> groups = ComponentAccessor.getGroupManager().getGroupNamesForUser(user);
                Iterator<String> iterator = groups.iterator();
                while (iterator.hasNext()) {
                    if (groupList.contains("," + iterator.next().toLowerCase() + ",")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // A failure in the config lookup or in the user and group calls denies access instead
            // of propagating.
            return false; //user is not allowed to access
        }
        return false; //user is not allowed to access
    }

    @Override
    public void init(Map<String, String> params) throws PluginParseException {
    }
}
