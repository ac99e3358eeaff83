/*
 * Declares the read-side queries of the wiki add-on. They cover issue lookups per project and
 * user, free-text and attachment search, option maps for filters, and project lists (recent,
 * paginated, per user). They also return component and version names and a zipped meeting export.
 * Like WikiAoService, it carries Active Objects' @Transactional.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import eu.rallalor.wiki.json.AttachmentSearchList;
import eu.rallalor.wiki.json.Envelope;
import eu.rallalor.wiki.json.ProjectList;
import eu.rallalor.wiki.json.ProjectPaginatedList;

import java.util.HashMap;
import java.util.List;

@Transactional
public interface WikiQueryService {

    public List<Issue> findEntries(String projectKey, ApplicationUser user);

    public Envelope doFreeTextSearch(List<String> projects, String searchTerm, ApplicationUser user);

    public HashMap<String, String> getIssueTypesForFilter();

    public List<Project> getRecentProjects(ApplicationUser user, int number);

    public HashMap<String, String> getProjectListForFilter();

    /**
     * startAt and pageSize select one page of the sorted, filtered project list.
     */
    public ProjectPaginatedList getProjectList(String sortBy, String searchText, String sortOrder, int startAt, int pageSize);

    /**
     * Every filter, including the date range and the project keys, arrives as a single String,
     * while sortColumn is a numeric column index.
     */
    public AttachmentSearchList doAttachementSearch(String projectKeys, String issueType, String issueKey, String author,String fileName,String attachDateFrom,String attachDateTo, int pageNo, int sortColumn,String sortOrder);

    /**
     * The caller supplies the WikiAoService to use, and the result comes back as a String rather
     * than as bytes.
     */
    public String downloadMeetingZip(ApplicationUser applicationUser, String key,Boolean isProject, WikiAoService wikiAoService);

    public List<String> queryComponentsForProject(String projectKey);

    public List<String> queryVersionsForProject(String projectKey);

    public String getProjectWikiStatus(String projectKey);

    public List<Project> getRecentProjectsWithRestriction(ApplicationUser user, int number);

    public List<ProjectList> getProjects(ApplicationUser user);

    public String getAvailableRenderTypeForProject();
}
