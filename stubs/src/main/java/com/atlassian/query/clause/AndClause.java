package com.atlassian.query.clause;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: all sub-clauses must hold. */
public class AndClause extends MultiClause
{
    public AndClause(Collection<? extends Clause> clauses)
    {
        super(clauses);
    }

    public String getName()
    {
        return "AND";
    }
}
