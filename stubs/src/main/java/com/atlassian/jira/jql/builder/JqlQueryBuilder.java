package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;

/** Stand-in of Jira for MiniWiki: builds a query from its where clause. */
public class JqlQueryBuilder
{
    private final JqlClauseBuilder where = new JqlClauseBuilder(this);

    public static JqlQueryBuilder newBuilder()
    {
        return new JqlQueryBuilder();
    }

    public static JqlClauseBuilder newClauseBuilder()
    {
        return new JqlClauseBuilder(null);
    }

    /** The one where-clause builder of this query (each call gives the same one). */
    public JqlClauseBuilder where()
    {
        return where;
    }

    public Query buildQuery()
    {
        return new QueryImpl(where.buildClause());
    }
}
