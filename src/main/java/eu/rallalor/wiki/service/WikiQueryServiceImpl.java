/*
 * Serves a Jira wiki feature in four areas: JQL searches over "MiniWiki Folder" issues, a paged
 * attachment search written as raw SQL against Jira's tables, project lists filtered to what the
 * current user may browse, and a zip export of a wiki entry tree. JQL searches go through
 * SearchService and return issues or SearchResult rows with rendered descriptions. The attachment
 * search builds five parallel SQL strings: a generic one with LIMIT/OFFSET, an Oracle one, a SQL
 * Server one and two count variants. All five receive the same filters, and the connection's
 * database product name then picks one; permission is checked once to narrow project IDs and again
 * for each returned issue. The export walks wiki entries recursively into a temp directory,
 * checking every folder and file path against that directory before writing, and the ActiveObjects
 * handle and ConfigDataService are shared across calls.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.gzipfilter.org.apache.commons.lang.StringUtils;
import com.atlassian.jira.bc.issue.search.SearchService;
import com.atlassian.jira.bc.project.ProjectAction;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.exception.DataAccessException;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.jql.builder.JqlClauseBuilder;
import com.atlassian.jira.jql.builder.JqlQueryBuilder;
import com.atlassian.jira.ofbiz.DefaultOfBizConnectionFactory;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectCategory;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.UserProjectHistoryManager;
import com.atlassian.jira.util.AttachmentUtils;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.clause.Clause;
import com.atlassian.sal.api.message.I18nResolver;

import eu.rallalor.installer.helper.Installer;
import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.helper.DateHelper;
import eu.rallalor.wiki.helper.UncompatibleMethods;
import eu.rallalor.wiki.json.AttachmentSearchList;
import eu.rallalor.wiki.json.AttachmentSearchResult;
import eu.rallalor.wiki.json.ConfigData;
import eu.rallalor.wiki.json.Envelope;
import eu.rallalor.wiki.json.ProjectList;
import eu.rallalor.wiki.json.ProjectPaginatedList;
import eu.rallalor.wiki.json.SearchResult;
import eu.rallalor.wiki.util.MapUtil;
import eu.rallalor.wiki.util.PDFUtil;
import eu.rallalor.wiki.util.ZipUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WikiQueryServiceImpl implements WikiQueryService {
    final int descShortenerCount = 50;
    private final SearchService searchService;
    private final I18nResolver i18n;
    private final ActiveObjects ao;
    /**
     * Built once in the constructor from the managed configuration service and ActiveObjects;
     * getRecentProjectsWithRestriction reads the allowed-project settings through it.
     */
    private ConfigDataService configService;

    /**
     * The issueTypeManager argument is not kept; getProjectWikiStatus obtains its own
     * IssueTypeManager from ComponentAccessor when it needs one.
     */
    public WikiQueryServiceImpl(SearchService searchService, IssueTypeManager issueTypeManager, I18nResolver i18n, ManagedConfigurationItemService managedConfigurationItemService, ActiveObjects ao) {
        this.searchService = searchService;
        this.i18n = i18n;
        this.ao = ao;
        this.configService = new ConfigDataService(managedConfigurationItemService, ao);
    }

    /**
     * Returns every wiki folder issue of one project that the user can see, or null when the
     * search throws a SearchException. Query: issuetype = "MiniWiki Folder" AND project =
     * projectKey.
     */
    public List<Issue> findEntries(String projectKey, ApplicationUser user) {
        JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        Query query = builder.where().issueType("MiniWiki Folder").and().project(projectKey).buildQuery();


        try {

            // Validation only writes its errors and warnings to standard output; the search below
            // runs even when errors were reported.
            MessageSet validation = searchService.validateQuery(user, query);
            if (validation.hasAnyMessages()) {
                for (String s : validation.getErrorMessages()) {
                    System.out.println("WikiQueryServiceImpl: [ERROR] " + s);
                }
                for (String s : validation.getWarningMessages()) {
                    System.out.println("WikiQueryServiceImpl: [Warning] " + s);
                }
            }

            // The unlimited pager filter returns all matches in one page, so a large project
            // yields a large list.
            SearchResults results = searchService.search(user, query, PagerFilter.getUnlimitedFilter());

            return UncompatibleMethods.getFoundIssues(results);

        } catch (SearchException e) {
            e.printStackTrace();
        }
        // Reached only after a SearchException, so callers must be ready for null rather than an
        // empty list.
        return null;
    }

    /**
     * Splits searchTerm on single spaces and matches each word separately. Example: projects
     * ["A","B"] and "foo bar" give issuetype = "MiniWiki Folder" AND (project A OR project B) AND
     * (term(foo) OR term(bar)). A hit needs only one word to match, in any of the fields queryTerm
     * covers.
     */
    public Envelope doFreeTextSearch(List<String> projects, String searchTerm, ApplicationUser user) {
        JqlClauseBuilder clauseBuilder = JqlQueryBuilder.newClauseBuilder();
        List<String> terms = Arrays.asList(searchTerm.split(" "));

        // An or() is inserted only between entries, never after the last one, so the builder never
        // ends on a dangling operator.
        for (int i = 0; i < projects.size(); i++) {
            clauseBuilder.addClause(queryProject(projects.get(i)));
            if (i < (projects.size() - 1)) {
                clauseBuilder.or();
            }
        }
        Clause pClause = clauseBuilder.buildClause();
        // Clearing is required because the same builder is reused for the term clauses; without it
        // the project clauses would leak into tClause.
        clauseBuilder.clear();

        for (int i = 0; i < terms.size(); i++) {
            clauseBuilder.addClause(queryTerm(terms.get(i)));
            if (i < (terms.size() - 1)) {
                clauseBuilder.or();
            }
        }
        Clause tClause = clauseBuilder.buildClause();
        clauseBuilder.clear();


        JqlQueryBuilder builder = JqlQueryBuilder.newBuilder();
        // Each where() call appends to the same builder, so the three lines produce type AND
        // projects AND terms as one query.
        builder.where().addClause(queryIssueType("MiniWiki Folder")).and();
        builder.where().addClause(pClause).and();
        builder.where().addClause(tClause);
        Query query = builder.buildQuery();


        // This local SearchService, fetched from ComponentAccessor, shadows the injected field for
        // the rest of the method.
        SearchService searchService = ComponentAccessor.getComponent(com.atlassian.jira.bc.issue.search.SearchService.class);

        try {

            SearchResults results = searchService.search(user, query, PagerFilter.getUnlimitedFilter());
            List<Issue> list = UncompatibleMethods.getFoundIssues(results);
            // Returns null instead of an Envelope when the search throws.
            return new Envelope(buildSearchResults(list));

        } catch (SearchException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Builds one SearchResult per issue in list order, with attachment and comment counts looked
     * up through the managers. Each result carries both the raw description and the rendered
     * version from getDescriptionRendererContent.
     */
    private List<SearchResult> buildSearchResults(List<Issue> list) {
        List<SearchResult> resultList = new ArrayList<>();

        for (Issue i : list) {
            String name = i.getSummary();
            String key = i.getKey();
            String doku = i.getProjectObject().getName();
            int attch = ComponentAccessor.getAttachmentManager().getAttachments(i).size();
            int comm = ComponentAccessor.getCommentManager().getComments(i).size();
            String desc = i.getDescription();
            resultList.add(new SearchResult(key, name, doku, attch, comm,
                    desc, getDescriptionRendererContent(i)));
        }

        return resultList;
    }

    /**
     * Pages hold 50 rows and pageNo counts from 1: page 3 gives offset 100 and rows 101 to 150.
     * Returns null when nobody is logged in, an empty list with total 0 when a filter resolves to
     * nothing, and an empty list with a localized error when counting fails.
     */
    @Override
    public AttachmentSearchList doAttachementSearch(String projectKeys, String issueType, String issueKey,
            String author, String fileName, String attachDateFrom, String attachDateTo,
            int pageNo, int sortColumn, String sortOrder) {
        final int pageSize = 50;
        final int offset = pageSize * (pageNo - 1);

        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        String dbSchema = "";

        DateHelper dh = new DateHelper();
        // Both dates go through DateHelper and come out in yyyy-MM-dd form; only values that then
        // pass the digit pattern check below are put into SQL.
        attachDateFrom = dh.DateToString(dh.dateOnlyStringToDate(attachDateFrom), "yyyy-MM-dd");
        attachDateTo = dh.DateToString(dh.dateOnlyStringToDate(attachDateTo), "yyyy-MM-dd");

        // Joins each attachment to its issue, issue type, project and author. The author join runs
        // through app_user, matching the attachment's user key and then the lower-cased user name
        // in cwd_user.
        String countQuery = "Select count(*) as total from fileattachment A, jiraissue I, issuetype T, project P, cwd_user U, app_user AU where A.issueid = I.ID  and T.ID = I.IssueType and P.ID = I.project and A.Author = AU.user_key and U.lower_user_name = AU.lower_user_name ";
        String countQueryMSSQLServer = "Select count(*) as total from {0}fileattachment A, {0}jiraissue I, {0}issuetype T, {0}project P, {0}cwd_user U, {0}app_user AU where A.issueid = I.ID  and T.ID = I.IssueType and P.ID = I.project and A.Author = AU.user_key and U.lower_user_name = AU.lower_user_name ";

        // MessageFormat replaces every {0} with dbSchema, a prefix placed before each table name
        // in the SQL Server variants.
        countQueryMSSQLServer = MessageFormat.format(countQueryMSSQLServer, dbSchema);

        // The isLatest subquery orders attachments with the same issue and file name newest first
        // and takes one row, giving 'True' when that newest row is this attachment.
        String query = "Select A.*, I.issuenum, I.Summary, T.PNAME As issueType, P.pkey, P.PName, U.display_name as username, U"
                + ".user_name as userid, (Select CASE WHEN F.id = A.id THEN 'True' ELSE 'False'"
                + " END  from fileattachment F where F.issueid = A.issueid and F.filename = A.FILENAME order by F.CREATED desc"
                + " limit 1) as isLatest from fileattachment A, jiraissue I, issuetype T, project P, cwd_user U, app_user AU"
                + " where A.issueid = I.ID  and T.ID = I.IssueType and P.ID = I.project and A.Author = AU.user_key and U.lower_user_name = AU.lower_user_name ";

        // Oracle paging uses ROW_NUMBER over the chosen sort, which becomes rn. The <<SORTKEY>>
        // marker is replaced further down once the sort is known, and the outer select exists so
        // rn can be filtered. isLatest is '1' when this row's creation time equals the newest
        // creation time for the same issue and file name.
        String queryOracle = "Select * from ( Select A.*, I.issuenum, I.Summary, T.PNAME As issueType, P.pkey, P.PName, U.display_name as username,"
                + " U.user_name as userid, ROW_NUMBER() over (Order By <<SORTKEY>>) as rn, (Select CASE WHEN max(F.CREATED) = A.Created THEN '1' ELSE '0'"
                + " END  from fileattachment F where F.issueid = A.issueid and F.filename = A.FILENAME ) as isLatest from fileattachment A, jiraissue I, issuetype T, project P, cwd_user U,"
                + " app_user AU  where A.issueid = I.ID  and T.ID = I.IssueType and P.ID = I.project and A.Author = AU.user_key and U.lower_user_name = AU.lower_user_name ";

        // Same shape as the Oracle query, with the same <<SORTKEY>> marker and isLatest test, plus
        // {0} schema placeholders on the tables.
        String queryMSSQLServer = "Select * from ( Select A.*, I.issuenum, I.Summary, T.PNAME As issueType, P.pkey, P.PName, U.display_name as username,"
                + " U.user_name as userid, ROW_NUMBER() over (Order By <<SORTKEY>>) as rn, (Select CASE WHEN max(F.CREATED) = A.Created THEN '1' ELSE '0'"
                + " END  from {0}fileattachment F where F.issueid = A.issueid and F.filename = A.FILENAME ) as isLatest from {0}fileattachment A, {0}jiraissue I,"
                + " {0}issuetype T, {0}project P, {0}cwd_user U, app_user AU  where A.issueid = I.ID  and T.ID = I.IssueType and P.ID = I.project and A.Author = AU.user_key and U.lower_user_name = AU.lower_user_name ";

        queryMSSQLServer = MessageFormat.format(queryMSSQLServer, dbSchema);

        // Shared by all the early returns that report "nothing found" with a total of 0 and no
        // warning.
        List<AttachmentSearchResult> resultEmpty = new ArrayList<>();

        //Ensure that user exists,
        if (user == null) {
            return null;
        }

        //Get allowed project IDs
        String projectIDs = "";

        //Find allowed project ids
        String userProjectIDs = getProjectIDsForSearch();

        // Without explicit keys the search covers every browsable project.
        if (projectKeys == null || projectKeys.length() == 0) {
            projectIDs = userProjectIDs;
        } else {
            String[] pKeyList = projectKeys.split(",");

            //Prevent unauthorised querying
            for (String pKey : pKeyList) {
                Project p = ComponentAccessor.getProjectManager().getProjectByCurrentKey(pKey);
                // A single unknown key ends the whole search with an empty result, even when the
                // other keys are valid.
                if (p == null) {
                    return new AttachmentSearchList(resultEmpty, 0, "");
                }
                // Padding both sides with commas forces whole-ID matches. With allowed IDs
                // "10000,10100", project 100 looks for ",100," in ",10000,10100," and is rejected,
                // while a bare substring test would accept it. Keys the user may not browse are
                // silently dropped.
                if (("," + userProjectIDs + ",").contains("," + p.getId() + ",")) {
                    if (projectIDs.length() > 0) {
                        projectIDs += ",";
                    }
                    projectIDs += p.getId().toString();
                }
            }
        }

        // Every requested project was unbrowsable, so nothing may be searched.
        if (projectIDs.equals("")) {
            return new AttachmentSearchList(resultEmpty, 0, "");
        }

        // The same project filter goes into all five queries so that count and page always
        // describe the same row set.
        query += "and I.project IN (" + projectIDs + ") ";
        queryOracle += "and I.project IN (" + projectIDs + ") ";
        queryMSSQLServer += "and I.project IN (" + projectIDs + ") ";
        countQuery += "and I.project IN (" + projectIDs + ") ";
        countQueryMSSQLServer += "and I.project IN (" + projectIDs + ") ";

        //Filter of issue type
        if (issueType != null && issueType.length() > 0) {
            // Each requested name is kept only if it exactly equals a type name from the default
            // issue type scheme, and kept names are quoted as SQL strings. Example: "Bug,Task"
            // becomes 'Bug','Task'; an unknown name is dropped.
            String[] issueTypeNameList = issueType.split(",");
            String issueTypeList = "";

            //Prevent unauthorised querying
            for (String issueTypeName : issueTypeNameList) {
                for (IssueType it : ComponentAccessor.getIssueTypeSchemeManager().getIssueTypesForDefaultScheme()) {
                    if (it.getName().equals(issueTypeName)) {
                        if (issueTypeList.length() > 0) {
                            issueTypeList += ",";
                        }
                        issueTypeList += "'" + issueTypeName + "'";
                        break;
                    }
                }
            }

            // None of the requested type names exist, so the result is empty instead of
            // unfiltered.
            if (issueTypeList.equals("")) {
                return new AttachmentSearchList(resultEmpty, 0, "");
            }

            query += "and T.PName IN (" + issueTypeList + ") ";
            queryOracle += "and T.PName IN (" + issueTypeList + ") ";
            queryMSSQLServer += "and T.PName IN (" + issueTypeList + ") ";
            countQuery += "and T.PName IN (" + issueTypeList + ") ";
            countQueryMSSQLServer += "and T.PName IN (" + issueTypeList + ") ";
        }

        //Filter of user key; the pattern is bound as two parameters before the file name
        String authorPattern = null;
        // Before filtering, checks that at least one user's display name or user name contains the
        // text, ignoring case; if none does, the result is empty. The value itself reaches SQL
        // only as a bound %text% parameter.
        if (author != null && author.length() > 0) {
            String authorLowerCase = author.toLowerCase();
            boolean userExist = false;

            //Prevent unauthorized querying
            for (ApplicationUser tempUser : ComponentAccessor.getUserManager().getAllApplicationUsers()) {
                if (tempUser.getDisplayName().toLowerCase().contains(authorLowerCase) || tempUser.getUsername()
                        .toLowerCase().contains(authorLowerCase)) {
                    userExist = true;
                    break;
                }
            }
            if (!userExist) {
                return new AttachmentSearchList(resultEmpty, 0, "");
            }
            authorPattern = "%" + authorLowerCase + "%";
            // These two placeholders come before the file name placeholder. queryAttachmentCount
            // and searchAttachments bind in that order, so the author clause must stay ahead of
            // the file name clause.
            query += "and (U.lower_display_name like ? OR U.lower_user_name like ?)";
            queryOracle +=
                    "and (U.lower_display_name like ? OR U.lower_user_name like ?)";
            queryMSSQLServer +=
                    "and (U.lower_display_name like ? OR U.lower_user_name like ?)";
            countQuery += "and (U.lower_display_name like ? OR U.lower_user_name like ?)";
            countQueryMSSQLServer +=
                    "and (U.lower_display_name like ? OR U.lower_user_name like ?)";
        }

        //Filter of file entry
        if (fileName != null && fileName.length() > 0) {
            // Wraps the name in % for a contains match; with no name given, "%" matches every
            // file. The file name placeholder is therefore always present, and every statement
            // binds at least one parameter.
            fileName = "%" + fileName + "%";
        } else {
            fileName = "%";
        }
        // Lower() on both sides makes the file name match case-insensitive in all dialects.
        query += "and Lower(A.FileName) like Lower(?) ";
        queryOracle += "and Lower(A.FileName) like Lower(?) ";
        queryMSSQLServer += "and Lower(A.FileName) like Lower(?) ";
        countQuery += "and Lower(A.FileName) like Lower(?) ";
        countQueryMSSQLServer += "and Lower(A.FileName) like Lower(?) ";

        // Copied after the file name filter and before the date filters, so the Oracle count
        // shares all earlier text with countQuery and then receives only the Oracle date syntax.
        String countQueryOracle = countQuery;  //Parameters are same

        //Filter of created date-time
        if (attachDateFrom != null && attachDateFrom.length() > 0) {
            // A from-date that is not four digits, dash, two digits, dash, two digits ends the
            // search empty.
            if (!attachDateFrom.matches("([0-9]{4})-([0-9]{2})-([0-9]{2})")) {
                return new AttachmentSearchList(resultEmpty, 0, "");
            }
            // Each dialect converts the same yyyy-MM-dd text with its own function, and the bound
            // is inclusive from the start of that day.
            query += "and A.Created >= STR_TO_DATE( '" + attachDateFrom + "', '%Y-%m-%d') ";
            queryOracle += "and A.Created >= TO_DATE( '" + attachDateFrom + "', 'YYYY-MM-DD') ";
            queryMSSQLServer += "and A.Created >= CONVERT(DATETIME, '" + attachDateFrom + "', 102) ";
            countQuery += "and A.Created >= STR_TO_DATE( '" + attachDateFrom + "', '%Y-%m-%d')  ";
            countQueryOracle += "and A.Created >= TO_DATE( '" + attachDateFrom + "', 'YYYY-MM-DD')  ";
            countQueryMSSQLServer += "and A.Created >= CONVERT(DATETIME, '" + attachDateFrom + "', 102) ";
        }

        if (attachDateTo != null && attachDateTo.length() > 0) {
            if (!attachDateTo.matches("([0-9]{4})-([0-9]{2})-([0-9]{2})")) {
                return new AttachmentSearchList(resultEmpty, 0, "");
            }
            // Appending 23:59:59 makes the to-date cover the whole day, so attachments added late
            // on the last selected day are still included.
            query += "and A.Created <= STR_TO_DATE( '" + attachDateTo + " 23:59:59', '%Y-%m-%d %H:%i:%s') ";
            queryOracle += "and A.Created <= TO_DATE( '" + attachDateTo + " 23:59:59', 'YYYY-MM-DD HH24:MI:SS') ";
            queryMSSQLServer += "and A.Created <= CONVERT(DATETIME, '" + attachDateTo + " 23:59:59', 102) ";
            countQuery += "and A.Created <= STR_TO_DATE( '" + attachDateTo + " 23:59:59', '%Y-%m-%d %H:%i:%s') ";
            countQueryOracle += "and A.Created <= TO_DATE( '" + attachDateTo + " 23:59:59', 'YYYY-MM-DD HH24:MI:SS') ";
            countQueryMSSQLServer += "and A.Created <= CONVERT(DATETIME, '" + attachDateTo + " 23:59:59', 102) ";
        }

        //ORDER BY clause
        String sortColumnSql = "";
        // Maps the UI column index to SQL: 0 project name, 1 issue key, 2 file name, 3 author, 4
        // created, 5 size. Any other index falls back to issue key order.
        switch (sortColumn) {
            case 0:
                sortColumnSql = "LOWER(P.PName)";
                break;
            case 1:
                sortColumnSql = "P.pkey, I.issuenum";
                break;
            case 2:
                sortColumnSql = "LOWER(A.FileName)";
                break;
            case 3:
                sortColumnSql = "U.lower_display_name";
                break;
            case 4:
                sortColumnSql = "A.Created";
                break;
            case 5:
                sortColumnSql = "A.FILESIZE";
                break;
            default:
                sortColumnSql = "P.pkey, I.issuenum";
        }

        String sortOrderSql = "";
        // Only the exact string "desc" sorts descending; every other value sorts ascending.
        if (sortOrder.equals("desc")) {
            sortOrderSql = "DESC";
        } else {
            sortOrderSql = "ASC";
        }
        // Puts the direction on each column of a multi-column key. With DESC, "P.pkey, I.issuenum"
        // becomes "P.pkey DESC, I.issuenum", and the direction appended afterwards completes it to
        // "P.pkey DESC, I.issuenum DESC".
        sortColumnSql = sortColumnSql.replace(",", " " + sortOrderSql + ",");

        // Generic paging: page 2 becomes "limit 50 offset 50".
        query += "Order By " + sortColumnSql + " " + sortOrderSql + " limit " + pageSize + " offset " + offset;
        queryOracle = queryOracle.replace("<<SORTKEY>>", sortColumnSql + " " + sortOrderSql + " ");
        // Oracle paging: page 2 keeps rn between 51 and 100, and ordering by rn keeps the sort
        // chosen inside ROW_NUMBER.
        queryOracle += ") where rn between " + (offset + 1) + " and " + (offset + pageSize) + " order by rn";
        queryMSSQLServer = queryMSSQLServer.replace("<<SORTKEY>>", sortColumnSql + " " + sortOrderSql + " ");
        // SQL Server requires an alias on the derived table, hence RowConstrainedResult.
        queryMSSQLServer += " ) As RowConstrainedResult where rn between " + (offset + 1) + " and " + (offset + pageSize)
                + " order by rn";

        String warning = "";

        // The total is counted first; -1 signals a database failure and becomes a localized error
        // message instead of results.
        int rowCount = queryAttachmentCount(countQuery, countQueryOracle, countQueryMSSQLServer, authorPattern, fileName);
        if (rowCount == -1) {
            return new AttachmentSearchList(resultEmpty, 0, i18n.getText("wiki.search-attachment.db-error"));
        }

        //Start query for page
        List<AttachmentSearchResult> result = new ArrayList<>();
        // The page query runs only when rows exist past the offset; a page beyond the end returns
        // an empty list with the real total.
        if (rowCount > offset) {
            result = searchAttachments(query, queryOracle, queryMSSQLServer, authorPattern, fileName);
        }

        // Expected rows on this page are min(pageSize, rowCount - offset). Example: 120 rows on
        // page 3 (offset 100) expect 20, and 18 returned rows raise the warning. Shortfalls come
        // from the per-issue permission check in searchAttachments or from a failed page query
        // that returned an empty list.
        if (result.size() < (pageSize < (rowCount - offset) ? pageSize : (rowCount - offset))) {
            warning = "WARNING:" + i18n.getText("eu.rallalor.wiki.searchresult.message.warning-restricted");
        }

        return new AttachmentSearchList(result, rowCount, warning);

    }

    /**
     * Returns the row count, 0 when no row comes back, or -1 on DataAccessException or
     * SQLException. Database products other than Oracle and SQL Server, matched by name ignoring
     * case, use the generic query.
     */
    private int queryAttachmentCount(String query, String queryOracle, String queryMSSQLServer, String authorPattern, String fileName) {
        int ct = 0;

        DefaultOfBizConnectionFactory connectionFactory = new DefaultOfBizConnectionFactory();
        // The try-with-resources closes the connection on failure paths as well.
        try (Connection conn = connectionFactory.getConnection()) {
            String dbName = conn.getMetaData().getDatabaseProductName();

            if (dbName.equalsIgnoreCase("oracle")) {
                query = queryOracle;
            } else if (dbName.equalsIgnoreCase("Microsoft SQL Server")) {
                query = queryMSSQLServer;
            }

            PreparedStatement statement = conn.prepareStatement(query);
            int paramIndex = 1;
            // The bind order mirrors the order the clauses were appended: two author patterns if
            // an author was given, then the file name pattern.
            if (authorPattern != null) {
                statement.setString(paramIndex++, authorPattern);
                statement.setString(paramIndex++, authorPattern);
            }
            statement.setString(paramIndex, fileName);
            final ResultSet resultSet = statement.executeQuery();

            // The count query yields one row; the loop keeps the value from the last row read.
            while (resultSet.next()) {
                ct = resultSet.getInt(1);
            }

            resultSet.close();
            statement.close();
            conn.close();

        } catch (DataAccessException e) {
            ct = -1;
            e.printStackTrace();
        } catch (SQLException e) {
            ct = -1;
            e.printStackTrace();
        }

        return ct;
    }

    /**
     * Runs the page query with the same dialect choice and binding as queryAttachmentCount, then
     * keeps only rows whose issue the current user may browse. On a database error it logs and
     * returns whatever rows were collected so far, often none, and reports no failure to the
     * caller.
     */
    private List<AttachmentSearchResult> searchAttachments(String query, String queryOracle, String queryMSSQLServer, String authorPattern, String fileName) {
        List<AttachmentSearchResult> searchResult = new ArrayList<>();

        DefaultOfBizConnectionFactory connectionFactory = new DefaultOfBizConnectionFactory();
        try (Connection conn = connectionFactory.getConnection()) {
            String dbName = conn.getMetaData().getDatabaseProductName();

            if (dbName.equalsIgnoreCase("oracle")) {
                query = queryOracle;
            } else if (dbName.equalsIgnoreCase("Microsoft SQL Server")) {
                query = queryMSSQLServer;
            }
            PreparedStatement statement = conn.prepareStatement(query);
            int paramIndex = 1;
            if (authorPattern != null) {
                statement.setString(paramIndex++, authorPattern);
                statement.setString(paramIndex++, authorPattern);
            }
            statement.setString(paramIndex, fileName);
            // Caches each issue's permission by key, so several attachments on one issue cost one
            // issue lookup and one permission check per call.
            Map<String, Boolean> issuePermissions = new HashMap<>();

            final ResultSet resultSet = statement.executeQuery();

            DateHelper dh = new DateHelper();

            while (resultSet.next()) {

                // Rebuilds the issue key from the project key and issue number, for example "WIKI"
                // and 42 give "WIKI-42".
                String issueKey = resultSet.getString("pkey") + "-" + resultSet.getString("issuenum");
                if (!issuePermissions.containsKey(issueKey)) {
                    Issue issue = ComponentAccessor.getIssueManager().getIssueObject(issueKey);
                    Boolean permission;
                    permission = ComponentAccessor.getPermissionManager()
                            .hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue,
                                    ComponentAccessor.getJiraAuthenticationContext().getUser());
                    issuePermissions.put(issueKey, permission);
                }

                if (issuePermissions.containsKey(issueKey) && issuePermissions.get(issueKey)) {
                    AttachmentSearchResult record = new AttachmentSearchResult(
                            resultSet.getString("pkey"), resultSet.getString("PName"), issueKey,
                            resultSet.getString("Summary"), resultSet.getString("filename"), resultSet.getInt("id"), resultSet
                            .getString("username"), resultSet.getString("userid"),
                            dh.DateToString(resultSet.getTimestamp("created")), resultSet.getLong("filesize"), resultSet
                            .getString("mimetype"), resultSet.getBoolean("isLatest"));

                    searchResult.add(record);
                }
            }

            resultSet.close();
            statement.close();
            conn.close();
        } catch (DataAccessException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return searchResult;
    }

    /**
     * Walks all projects and keeps those the user may browse, deduplicated by key through the map.
     * The kept IDs are joined with commas in the project manager's order, giving an empty string
     * when none qualify.
     */
    private String getProjectIDsForSearch() {
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getUser();

        String projectIDs = "";
        List<Project> allProjects = ComponentAccessor.getProjectManager().getProjectObjects();
        HashMap<String, String> projects = new HashMap<>();

        for (Project p : allProjects) {
            if (ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, p, user) && !projects
                    .containsKey(p.getKey())) {
                try {
                    projects.put(p.getKey(), p.getKey());
                    if (projectIDs.length() > 0) {
                        projectIDs += ",";
                    }
                    projectIDs += p.getId().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return projectIDs;
    }

    /**
     * One term matches when it matches summary, comment, description, reporter or assignee through
     * JQL text-match (like) conditions; doFreeTextSearch ORs one such clause per word.
     */
    private Clause queryTerm(String s) {
        JqlClauseBuilder clauseBuilder = JqlQueryBuilder.newClauseBuilder();
        clauseBuilder.summary().like().string(s).or().comment().like().string(s).or().description().like().string(s).or().reporter()
                .like().string(s).or().assignee().like().string(s);
        Clause clause = clauseBuilder.buildClause();

        return clause;
    }

    /**
     * Wraps a single project condition as a Clause so doFreeTextSearch can join several with OR.
     */
    private Clause queryProject(String projectkey) {
        JqlClauseBuilder clauseBuilder = JqlQueryBuilder.newClauseBuilder();
        clauseBuilder.project(projectkey);
        Clause clause = clauseBuilder.buildClause();

        return clause;
    }

    /**
     * Wraps a single issue type condition as a Clause for the top-level AND in doFreeTextSearch.
     */
    private Clause queryIssueType(String issueTypeName) {
        JqlClauseBuilder clauseBuilder = JqlQueryBuilder.newClauseBuilder();
        clauseBuilder.issueType(issueTypeName);
        Clause clause = clauseBuilder.buildClause();
        return clause;
    }

    /**
     * When the issue's field layout has a description item, returns the renderer's output if it is
     * not blank, otherwise null. Only when there is no such item does it fall back to the raw
     * description text, and a blank description yields null in both branches.
     */
    public String getDescriptionRendererContent(Issue issue) {
        RendererManager rendererManager = ComponentAccessor.getRendererManager();
        FieldLayoutItem fieldLayoutItem = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem(
                "description");
        if (fieldLayoutItem != null) {
            String renderedContent = rendererManager.getRenderedContent(fieldLayoutItem, issue);
            if (StringUtils.isNotBlank(renderedContent)) {
                return (renderedContent);
            }
        } else if (StringUtils.isNotBlank(issue.getDescription())) {
            return issue.getDescription();
        }
        return null;
    }

    /**
     * Maps each default-scheme issue type name to its translated name; the order by translated
     * name, ignoring case, comes from MapUtil.
     */
    public HashMap<String, String> getIssueTypesForFilter() {
        HashMap<String, String> map = new HashMap<>();
        for (IssueType it : ComponentAccessor.getIssueTypeSchemeManager().getIssueTypesForDefaultScheme()) {
            map.put(it.getName(), it.getNameTranslation());
        }


        return (HashMap) MapUtil.sortByValueCaseInsensative(map);
    }

    /**
     * Returns at most count of the user's recently viewed projects that still pass the view-issues
     * permission check; a count larger than the history returns the whole history. The result is a
     * subList view of the history list.
     */
    public List<Project> getRecentProjects(ApplicationUser user, int count) {
        UserProjectHistoryManager userProjectHistoryManager = ComponentAccessor.getOSGiComponentInstanceOfType(
                UserProjectHistoryManager.class);
        List<Project> projects = userProjectHistoryManager.getProjectHistoryWithPermissionChecks(ProjectAction.VIEW_ISSUES, user);
        return null == projects ? null : projects.subList(0, Math.min(count, projects.size()));
    }

    /**
     * Same as getRecentProjects, except that when the configuration's allowProjects is "selected"
     * (any case), only projects whose key is in the configured list are kept before truncating to
     * count.
     */
    public List<Project> getRecentProjectsWithRestriction(ApplicationUser user, int count) {
        UserProjectHistoryManager userProjectHistoryManager = ComponentAccessor.getOSGiComponentInstanceOfType(
                UserProjectHistoryManager.class);
        List<Project> projects = userProjectHistoryManager.getProjectHistoryWithPermissionChecks(ProjectAction.VIEW_ISSUES, user);

        ConfigData configData = this.configService.getConfig();
        if (configData.getAllowProjects().equalsIgnoreCase("selected")) {

            String projList = configData.getProjectList();
            // Example: "AB, CD" becomes "AB, CD,", then spaces are stripped and a comma is
            // prefixed, giving ",AB,CD,". Key CD matches ",CD," while a key C does not. An empty
            // list leaves just ",", which matches no key, so nothing is allowed.
            if (projList.length() > 0) {
                projList += ",";
            }
            List<Project> allowedProjects = new ArrayList<>();
            for (Project project : projects) {
                if (("," + projList.replace(" ", "")).contains("," + project.getKey() + ",")) {
                    allowedProjects.add(project);
                }
            }
            projects = allowedProjects;

        }

        return null == projects ? null : projects.subList(0, Math.min(count, projects.size()));
    }

    /**
     * Maps each browsable project key to "Name (KEY)", ordered by that label ignoring case.
     */
    public HashMap<String, String> getProjectListForFilter() {

        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getUser();

        List<Project> allProjects = ComponentAccessor.getProjectManager().getProjectObjects();
        HashMap<String, String> projects = new HashMap<>();

        for (Project p : allProjects) {
            if (ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, p, user) && !projects
                    .containsKey(p.getKey())) {
                try {
                    projects.put(p.getKey(), p.getName() + " (" + p.getKey() + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return (HashMap) MapUtil.sortByValueCaseInsensative(projects);
    }

    /**
     * Filters browsable projects by key, name or lead user name ignoring case, builds rows, sorts
     * them and cuts one page. Wiki reference and status are looked up only for the rows on that
     * page, which keeps those lookups per page rather than per project. searchText and sortOrder
     * must not be null.
     */
    public ProjectPaginatedList getProjectList(String sortBy, String searchText, String sortOrder, int startAt, int pageSize) {
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        // A blank search text turns the filter off; otherwise the text is lower-cased once to
        // compare with lower-cased project fields.
        Boolean isNotSearch = searchText.trim().length() == 0;

        if (!isNotSearch) {
            searchText = searchText.toLowerCase();
        }

        List<Project> allProjects = ComponentAccessor.getProjectManager().getProjectObjects();
        List<ProjectList> projects = new ArrayList<>();

        for (Project p : allProjects) {
            if ((isNotSearch || p.getKey().toLowerCase().contains(searchText) || p.getName().toLowerCase()
                    .contains(searchText) || p.getLeadUserName().toLowerCase().contains(searchText)) && ComponentAccessor
                    .getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, p, user)) {
                // A project whose row cannot be built is logged and left out, so the total
                // reflects only rows that were built.
                try {
                    ProjectCategory category = p.getProjectCategoryObject();
                    String projCategoryName = i18n.getText("wiki-browse-project-nocategory");
                    if (category != null) {
                        projCategoryName = category.getName();
                    }

                    // Projects without a URL get a localized placeholder text, and the boolean
                    // passed to ProjectList records whether a real URL exists.
                    Boolean isNoURL = (p.getUrl() == null || p.getUrl().isEmpty());
                    String url = isNoURL ? i18n.getText("wiki-browse-project-nourl") : p.getUrl();

                    ApplicationUser lead = p.getProjectLead();
                    String referenceProj = "";
                    // Left empty here and filled in later, only for the rows that land on the
                    // requested page.
                    String wikiStatus = "";

                    projects.add(
                            new ProjectList(p.getKey(), p.getName(), projCategoryName, lead.getUsername(), lead.getDisplayName(), url,
                                    p.getId(), !isNoURL, referenceProj, wikiStatus));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Only "asc", ignoring case, sorts ascending; any other value reverses the comparison. A
        // sortBy not listed below leaves the project manager's order unchanged.
        final Boolean asc = sortOrder.equalsIgnoreCase("asc");
        switch (sortBy) {
            case "key":
                Collections.sort(projects, new Comparator<ProjectList>() {
                    @Override
                    public int compare(ProjectList lhs, ProjectList rhs) {
                        if (asc) {
                            return lhs.getProjectKey().compareToIgnoreCase(rhs.getProjectKey());
                        }
                        return rhs.getProjectKey().compareToIgnoreCase(lhs.getProjectKey());
                    }
                });
                break;
            case "lead":
                Collections.sort(projects, new Comparator<ProjectList>() {
                    @Override
                    public int compare(ProjectList lhs, ProjectList rhs) {
                        if (asc) {
                            return lhs.getProjectLeadDisplayName().compareToIgnoreCase(rhs.getProjectLeadDisplayName());
                        }
                        return rhs.getProjectLeadDisplayName().compareToIgnoreCase(lhs.getProjectLeadDisplayName());
                    }
                });
                break;
            case "type":
                Collections.sort(projects, new Comparator<ProjectList>() {
                    @Override
                    public int compare(ProjectList lhs, ProjectList rhs) {
                        if (asc) {
                            return lhs.getProjectCategory().compareToIgnoreCase(rhs.getProjectCategory());
                        }
                        return rhs.getProjectCategory().compareToIgnoreCase(lhs.getProjectCategory());
                    }
                });
                break;
        }
        // Paging example: 23 rows with startAt 20 and pageSize 10 give from 20, then to 30 capped
        // to 23, so three rows. A startAt of 23 or more gives from -1 and an empty page, with the
        // total still reported.
        int from = (projects.size() > startAt) ? startAt : -1;
        int to = from + pageSize;
        to = (to > projects.size()) ? projects.size() : to;

        ProjectPaginatedList projectList;

        if (from >= 0) {
            // Copying the subList detaches the page from the full list before the loop below
            // changes its rows.
            projectList = new ProjectPaginatedList(new ArrayList<>(projects.subList(from, to)), projects.size());
        } else {
            projectList = new ProjectPaginatedList(new ArrayList<>(), projects.size());
        }

        for (ProjectList p : projectList.projectList) {
            ProjectWikiObj wikiProj = getWikiForProject(p.getProjectKey());
            String referenceProj = "";
            // The reference project is the key of the documentation project linked to this
            // project's wiki record, or empty when there is none.
            if (wikiProj != null && wikiProj.getDocumentation() != null) {
                referenceProj = wikiProj.getDocumentation().getProjectkey();
            }

            String wikiStatus = getProjectWikiStatus(p.getProjectKey());
            p.setReferenceProject(referenceProj);
            p.setWikiStatus(wikiStatus);
        }

        return projectList;
    }

    /**
     * Derives project keys from the user's group names instead of permissions: names ending in -T
     * or -P, or ending in -R with exactly six characters, give their first four characters as a
     * key. Example: group "ABCD-T" gives key "ABCD". Keys that fail to resolve are logged and
     * skipped.
     */
    public HashMap<String, String> getProjectListForFilterOld() {

        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getUser();
        Collection<String> groups = ComponentAccessor.getGroupManager().getGroupNamesForUser(user);
        Project p = null;
        HashMap<String, String> projects = new HashMap<>();

        for (String s : groups) {
            if (s.endsWith("-T") || s.endsWith("-P") || (s.endsWith("-R") && s.length() == 6))
            {
                String tempkey = s.substring(0, 4);
                if (!projects.containsKey(tempkey)) {
                    try {
                        p = ComponentAccessor.getProjectManager().getProjectByCurrentKey(tempkey);
                        projects.put(tempkey, p.getName() + " (" + tempkey + ")");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return (HashMap) MapUtil.sortByValue(projects);
    }

    /**
     * Builds a zip of a whole project wiki, or of one entry's subtree, and returns its path, or an
     * empty string when nothing was found or an I/O error occurred. The temp directory name starts
     * with the user key. The zip path is the directory path with the key and ".zip" appended
     * directly, so the zip sits beside the exported folder rather than inside it.
     */
    public String downloadMeetingZip(ApplicationUser user, String key, Boolean isProject, WikiAoService wikiAOService) {
        String baseURL = ComponentAccessor.getApplicationProperties().getString("jira.baseurl");

        String opFilePath = "";
        String folderPath = user.getKey();

        try {
            java.nio.file.Path tmpDir = Files.createTempDirectory(folderPath);
            String zipFile = tmpDir.toString() + key + ".zip";

            if (isProject) {
                ProjectWikiObj wikiProj = wikiAOService.getWikiForProject(key);

                if (wikiProj != null) {
                    // Only root entries, those without a parent, start a walk; getAllAttachments
                    // reaches the children itself, so each entry is exported once.
                    for (WikiEntryObj wikiEntry : wikiProj.getWikiEntries()) {
                        if (wikiEntry.getParentEntry() == null) {
                            getAllAttachments(tmpDir, wikiEntry, wikiAOService, baseURL);
                        }
                    }

                    ZipUtil zipUtil = new ZipUtil();
                    zipUtil.zipIt(zipFile, tmpDir.toString());
                    opFilePath = zipFile;
                }
            } else {
                WikiEntryObj wikiEntry = wikiAOService.getEntryForIssue(key);
                if (wikiEntry != null) {

                    getAllAttachments(tmpDir, wikiEntry, wikiAOService, baseURL);
                    ZipUtil zipUtil = new ZipUtil();
                    zipUtil.zipIt(zipFile, tmpDir.toString());
                    opFilePath = zipFile;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return opFilePath;
    }

    /**
     * Exports one entry and then its children into folders named after their issues, so the folder
     * tree mirrors the wiki tree. The current user needs browse permission on the entry's issue,
     * and an entry whose issue is missing or not browsable is skipped together with its whole
     * subtree.
     */
    private void getAllAttachments(java.nio.file.Path tmpDir, WikiEntryObj wikiEntry, WikiAoService wikiAOService, String baseURL) {
        List<Attachment> attachments = ComponentAccessor.getAttachmentManager().getAttachments(wikiAOService.getIssueForEntry(wikiEntry));
        String issueKey = wikiEntry.getIssuekey();
        MutableIssue issue = ComponentAccessor.getIssueManager().getIssueObject(issueKey);
        Boolean hasViewPermission = issue != null && ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS,
                issue, ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser());

        if (issue != null && hasViewPermission) {
            // Slashes and the platform separator in the summary become underscores, and the key is
            // appended. Example: summary "Specs/Draft" with key "W-1" gives folder "Specs_Draft
            // (W-1)".
            File targetPath = new File(tmpDir.toString() + "/" + issue.getSummary().replace('/', '_').replace(File.separatorChar, '_') + " (" + issueKey + ")");

            // The summary can still contain parts such as "..", so the resolved folder must lie
            // strictly inside tmpDir or the entry and its children are skipped.
            if (!isInsideDirectory(tmpDir, targetPath.toPath())) {
                System.err.println("Skipping entry with invalid folder name: " + issueKey);
                return;
            }

            if (!targetPath.exists()) {
                targetPath.mkdir();
            }

            if (attachments.size() > 0) {
                copyAllAttachments(targetPath.toString(), attachments, baseURL);
            }

            // The description is exported as a PDF when PDFUtil produces both the HTML and the
            // PDF. It falls back to an .html file when the PDF is not created, and to the raw text
            // as a .txt file when no HTML can be built.
            String desc = issue.getDescription();
            if (desc != null && !desc.isEmpty()) {
                PDFUtil pdfUtil = new PDFUtil();
                String descHtml = pdfUtil.getDescHTMLPage(desc, issue);

                if (descHtml == null) {
                    saveWikiDescriptionToFile(targetPath.toString(), desc, issue, true);
                } else {
                    Boolean pdfCreated = pdfUtil.saveWikiDescriptionToPDF(targetPath.toString(), descHtml, issue);

                    if (!pdfCreated) {
                        saveWikiDescriptionToFile(targetPath.toString(), descHtml, issue, false);
                    }
                }
            }

            // Children are written into this entry's folder, so nesting in the zip follows the
            // wiki hierarchy.
            for (WikiEntryObj childEntry : wikiEntry.getChildEntries()) {
                getAllAttachments(targetPath.toPath(), childEntry, wikiAOService, baseURL);
            }
        }
    }

    /**
     * Copies each attachment's stored file into tmpDir under its own file name. Same-named
     * attachments overwrite each other, so the last one copied stays. A failure on one attachment
     * is logged and the loop continues with the next.
     */
    private void copyAllAttachments(String tmpDir, List<Attachment> attachments, String baseURL) {
        for (Attachment attachment : attachments) {
            try {
                File attachmentFile = AttachmentUtils.getAttachmentFile(attachment);
                try (InputStream inputStream = attachmentFile.toURI().toURL().openStream()) {
                    Path targetFile = new File(tmpDir, attachment.getFilename()).toPath();
                    // A file name such as "../x" would escape the folder, so it is refused before
                    // anything is written.
                    if (!isInsideDirectory(new File(tmpDir).toPath(), targetFile)) {
                        throw new IOException("Invalid attachment file name: " + attachment.getFilename());
                    }
                    Files.copy(inputStream, targetFile, StandardCopyOption.REPLACE_EXISTING);
                }
            } catch (Exception ex) {
                System.err.println("Exception: I/O Error when copying file " + attachment.getFilename());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both paths are made absolute and normalized so "." and ".." are resolved before comparing.
     * Path.startsWith compares whole name elements, so "/tmp/a" is not inside "/tmp/ab". The base
     * itself counts as outside. Example: base "/tmp/x" with target "/tmp/x/../y" normalizes to
     * "/tmp/y" and returns false.
     */
    private static boolean isInsideDirectory(Path baseDir, Path target) {
        Path normalizedBase = baseDir.toAbsolutePath().normalize();
        Path normalizedTarget = target.toAbsolutePath().normalize();
        return normalizedTarget.startsWith(normalizedBase) && !normalizedTarget.equals(normalizedBase);
    }

    /**
     * Returns the names of all components of the project found by its current key.
     */
    public List<String> queryComponentsForProject(String projKey) {
        ArrayList<String> componentNames = new ArrayList<>();
        Project proj = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projKey);
        Collection<ProjectComponent> components = ComponentAccessor.getProjectComponentManager().findAllForProject(proj.getId());
        for (ProjectComponent component : components) {
            componentNames.add(component.getName());
        }

        return componentNames;
    }

    /**
     * Returns the names of the project's versions, looked up by the project's current key and
     * passed as a one-element project collection.
     */
    public List<String> queryVersionsForProject(String projKey) {
        ArrayList<String> versionNames = new ArrayList<>();
        Project proj = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projKey);
        Collection<Project> projs = new ArrayList<>();
        projs.add(proj);
        Collection<Version> versions = ComponentAccessor.getVersionManager().getAllVersionsForProjects(projs, false);
        for (Version version : versions) {
            versionNames.add(version.getName());
        }

        return versionNames;
    }

    /**
     * Finds the wiki record whose PROJECTKEY equals the key, using a bound parameter. It returns
     * null when there is none or the lookup throws; no ordering is requested, so with several
     * matches the row returned is up to the database.
     */
    public ProjectWikiObj getWikiForProject(final String projectkey) {
        try {
            ProjectWikiObj[] list = null;

            list = ao.find(ProjectWikiObj.class, net.java.ao.Query.select().where(" PROJECTKEY = ?", projectkey));

            if (list.length > 0) {
                return list[0];
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports "error" when the project is unknown or the installer lists unconfigured items,
     * "warning" when it lists only recommendations, and "success" otherwise. The checks run in
     * that order, so an error always wins over a warning.
     */
    public String getProjectWikiStatus(String projectKey) {
        IssueTypeManager issueTypeMgr = ComponentAccessor.getComponent(IssueTypeManager.class);
        // Only the issue type manager is supplied; the other installer dependencies are passed as
        // null.
        Installer installer = new Installer(issueTypeMgr, null, null, null, null, null);

        List<String> nonConfiguredMessageList = null;
        List<String> recommendationWarningList = null;

        Project project = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectKey);
        if (project == null) {
            return "error";
        }

        nonConfiguredMessageList = installer.GetNonConfiguredItems(project);
        if (nonConfiguredMessageList.size() != 0) {
            return "error";
        }

        recommendationWarningList = installer.getWarningItems(project);
        if (recommendationWarningList.size() != 0) {
            return "warning";
        }
        return "success";
    }

    /**
     * Lists every project the given user may browse with only key, name and ID filled in. They are
     * sorted by name case-sensitively with compareTo, so "Zeta" comes before "alpha".
     */
    @Override
    public List<ProjectList> getProjects(ApplicationUser user) {
        List<ProjectList> projectData = new ArrayList<ProjectList>();

        List<Project> projects = ComponentAccessor.getProjectManager().getProjectObjects();
        for (Project project : projects) {
            if (ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user)) {
                projectData.add(new ProjectList(project.getKey(), project.getName(), "", "", "", "", project.getId(), false, "", ""));
            }
        }
        Collections.sort(projectData, new Comparator<ProjectList>() {
            @Override
            public int compare(ProjectList c1, ProjectList c2) {
                return c1.getProjectName().compareTo(c2.getProjectName());
            }
        });

        return projectData;
    }

    /**
     * Returns the renderer type when the wiki renderer is active, compared ignoring case but
     * returned in the renderer's own spelling, and an empty string otherwise.
     */
    @Override
    public String getAvailableRenderTypeForProject() {
        RendererManager rendererManager = ComponentAccessor.getRendererManager();
        for (JiraRendererPlugin renders : rendererManager.getAllActiveRenderers()) {
            if ("atlassian-wiki-renderer".equalsIgnoreCase(renders.getRendererType())) {
                return renders.getRendererType();
            }
        }
        return "";
    }

    /**
     * Writes the text to <path>/<issue key>.txt when isText is set and to .html otherwise,
     * replacing an existing file of that name. Write errors are logged and not passed on.
     */
    private void saveWikiDescriptionToFile(String path, String desc, Issue issue, Boolean isText) {
        String ext = ".html";

        if (isText) {
            ext = ".txt";
        }

        try {
            FileWriter myWriter = new FileWriter(path + "/" + issue.getKey() + ext);
            myWriter.write(desc);
            myWriter.close();
        } catch (IOException e) {
            System.out.println("An error occurred.");
            e.printStackTrace();
        }
    }

}
