package com.atlassian.query;

import com.atlassian.query.clause.Clause;

/** Stand-in of Jira for MiniWiki: a JQL query (its where clause; null means all issues). */
public interface Query
{
    Clause getWhereClause();
}
