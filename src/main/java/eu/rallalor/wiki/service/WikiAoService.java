/*
 * Declares the storage-side operations of the wiki add-on. They create and look up project wikis
 * and their entries, and map wiki objects to Jira issues and projects and back. They also read and
 * set the per-project flags (sync required, template, importable), update start pages, link tiles
 * and descriptions, and build board data. Active Objects' @Transactional asks for each call on an
 * implementation to run inside a transaction.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;

import eu.rallalor.wiki.ao.LinkEntryObj;
import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.StartPageObj;
import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.json.WikiBoardData;

import java.util.List;

@Transactional
public interface WikiAoService {

    public ProjectWikiObj addProjectWiki(String projectKey);

    /**
     * A null parentEntry is not ruled out by the signature, so it may stand for a top-level entry.
     */
    public WikiEntryObj addWikiEntry(String issueKey, ProjectWikiObj projectWiki, WikiEntryObj parentEntry);

    /**
     * Argument order matters: the structure is read from sourceWiki and written into targetWiki.
     */
    public void copyProjectWikiStructure(ProjectWikiObj sourceWiki, ProjectWikiObj targetWiki);

    public StartPageObj getProjectStartPage(ProjectWikiObj projectWiki);

    public Issue getIssueForEntry(WikiEntryObj wikiEntry);

    public WikiEntryObj getEntryForIssue(Issue issue);

    /**
     * Overload of the Issue-based lookup that takes the issue key instead.
     */
    public WikiEntryObj getEntryForIssue(String issueKey);

    public Project getProjectForWiki(ProjectWikiObj wiki);

    public ProjectWikiObj getWikiForProject(Project project);

    public ProjectWikiObj getWikiForProject(String projectKey);

    public void removeEntry(WikiEntryObj wikiEntry);

    public void setSyncRequired(String projectKey, boolean value);

    public boolean isSyncRequired(String projectKey);

    public boolean isTemplate(String projectKey);

    public void setTemplate(String projectKey, boolean value);

    public boolean isImportable(String projectKey);

    public void setImportable(String projectKey, boolean value);

    public void syncWikiEntries(String projectKey);
    
    /**
     * This method has no public modifier, but like every interface method it is still public.
     */
    void syncWikiEntries(String projectKey, Issue issue);

    public void removeDocumentationForProject(String projectKey);

    public void setDocumentationForProject(String importProject, String projectKey);

    public List<ProjectWikiObj> findTemplateWikis();

    public List<ProjectWikiObj> findImportableWikis();

    public void updateLinkEntry(LinkEntryObj linkEntryObj, String link);

    public void updateStartPage(StartPageObj startPageObj, String htmlZone, String htmlContent);

    public String getProjectDescription(String projectKey);

    public void setProjectDescription(String projectKey, String description);

    public void setIssueParent(String issueKey, String parentKey);

    /**
     * The caller passes in the DomService for this call rather than the service holding one.
     */
    public WikiBoardData getWikiBoardData(String projectKey, String issueKey, DomService domService);

    public List<String> getParentHierarchyForIssue(String issueKey);

    public String getProjectDescriptionHTML(String projectKey);
}
