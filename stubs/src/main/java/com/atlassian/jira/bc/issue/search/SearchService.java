package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

/** Stand-in of Jira for MiniWiki: runs JQL queries over the issues a user may browse. */
public interface SearchService
{
    SearchResults search(ApplicationUser user, Query query, PagerFilter pager) throws SearchException;

    MessageSet validateQuery(ApplicationUser user, Query query);
}
