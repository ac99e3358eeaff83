/*
 * Active Objects entity for a project's wiki, keyed by project key and flagged as importable,
 * template or needing sync. The documentation reference points to another ProjectWikiObj.
 * getExports returns the wikis whose documentation points back here, and getWikiEntries returns
 * the WikiEntryObj rows that reference this wiki.
 */
package eu.rallalor.wiki.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;

@Preload
public interface ProjectWikiObj extends Entity {

    public boolean isImportable();

    public void setImportable(boolean value);

    public boolean isTemplate();

    public void setTemplate(boolean value);

    @OneToMany
    public ProjectWikiObj[] getExports();

    public ProjectWikiObj getDocumentation();

    public void setDocumentation(ProjectWikiObj project);

    public boolean isSyncRequired();

    public void setSyncRequired(boolean value);

    public void setProjectkey(String projectkey);

    public String getProjectkey();

    public Integer getLastChildEntryPosition();

    public void setLastChildEntryPosition(Integer value);

    @OneToMany
    WikiEntryObj[] getWikiEntries();

}
