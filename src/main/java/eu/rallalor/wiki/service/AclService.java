package eu.rallalor.wiki.service;

import com.atlassian.jira.user.ApplicationUser;

/**
 * Это интерфейс для сервиса, который реализует управление доступом
 */
public interface AclService {

    /**
     * Возвращает первого активного системного администратора JIRA
     * @return ApplicationUser или null, если активного администратора нет
     */
    public ApplicationUser getAdminForCheating();

}
