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

    public Envelope doFreeTextSearch(List<String> issueKeys, String query, ApplicationUser user);

    public HashMap<String, String> getIssueTypesForFilter();

    public List<Project> getRecentProjects(ApplicationUser user, int number);

    public HashMap<String, String> getProjectListForFilter();

    public ProjectPaginatedList getProjectList(String projectName, String description, String lead, int pageNr, int pageSize);

    public AttachmentSearchList doAttachementSearch(String projectKey, String issueKey, String type, String fileName,String extension,String createdFrom,String createdTo, int pageSize, int pageNr,String user);

    public String downloadMeetingZip(ApplicationUser applicationUser, String meetingKey,Boolean projectWiki, WikiAoService wikiAoService);

    public List<String> queryComponentsForProject(String projectKey);

    public List<String> queryVersionsForProject(String projectKey);

    public String getProjectWikiStatus(String wikiKey);

    public List<Project> getRecentProjectsWithRestriction(ApplicationUser user, int number);

    public List<ProjectList> getProjects(ApplicationUser user);

    public String getAvailableRenderTypeForProject();
}
