/*
 * Scans JIRA system administrators in the order they are returned and yields the first active one,
 * or null if none is active.
 */
package eu.rallalor.wiki.service;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.user.ApplicationUser;

/**
 * Это класс, который реализует управление доступом
 */
public class AclServiceImpl implements AclService {
    @Override
    public ApplicationUser getAdminForCheating() {
        ApplicationUser admin = null;
        for (ApplicationUser user : ComponentAccessor.getUserUtil().getJiraSystemAdministrators()) {
            if (user.isActive()) {
                admin = user;
                // Stops at the first match, so any later active administrators are ignored.
                break;
            }
        }
        return admin;
    }
}
