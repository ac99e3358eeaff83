/*
 * Active Objects entity for one wiki entry, found by its indexed issue key, ordered by position
 * and tied to its ProjectWikiObj. The parent-entry reference forms a tree, and getChildEntries
 * returns the entries whose parent points here.
 */
package eu.rallalor.wiki.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;

@Preload
public interface WikiEntryObj extends Entity {

    @Indexed
    String getIssuekey();

    @Indexed
    void setIssuekey(String issuekey);

    int getPosition();

    void setPosition(int value);

    ProjectWikiObj getProjectWikiObj();

    void setProjectWikiObj(ProjectWikiObj projectWikiObj);

    WikiEntryObj getParentEntry();

    void setParentEntry(WikiEntryObj parentEntry);

    @OneToMany
    WikiEntryObj[] getChildEntries();

    Integer getLastChildPosition();

    void setLastChildPosition(Integer lastChildPosition);
}
