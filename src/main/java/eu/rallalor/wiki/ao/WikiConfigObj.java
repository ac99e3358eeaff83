/*
 * Active Objects entity holding configuration under a user key, with three unlimited-length text
 * columns for menu access users, menu access groups and a project access list. @Preload loads all
 * these columns together with each row.
 */
package eu.rallalor.wiki.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface WikiConfigObj extends Entity {

    public void setUserKey(String userKey);

    public String getUserKey();

    @StringLength(StringLength.UNLIMITED)
    public void setMenuAccessUsers(String menuAccessUsers);

    @StringLength(StringLength.UNLIMITED)
    public String getMenuAccessUsers();

    @StringLength(StringLength.UNLIMITED)
    public void setMenuAccessGroups(String menuAccessGroups);

    @StringLength(StringLength.UNLIMITED)
    public String getMenuAccessGroups();

    @StringLength(StringLength.UNLIMITED)
    public void setProjectAccessList(String projectAccessList);

    @StringLength(StringLength.UNLIMITED)
    public String getProjectAccessList();
}
