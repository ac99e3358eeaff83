package com.atlassian.query;

import com.atlassian.query.clause.Clause;

/** Stand-in of Jira for MiniWiki: the plain query. */
public class QueryImpl implements Query
{
    /**
     * Only the where clause is kept here; Jira's QueryImpl also keeps an order-by clause and the
     * query text.
     */
    private final Clause whereClause;

    public QueryImpl(Clause whereClause)
    {
        this.whereClause = whereClause;
    }

    public Clause getWhereClause()
    {
        return whereClause;
    }

    @Override
    public String toString()
    {
        return whereClause == null ? "" : whereClause.toString();
    }
}
