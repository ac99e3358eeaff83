package com.atlassian.query.clause;

import java.util.Collection;

/** Stand-in of Jira for MiniWiki: one of the sub-clauses must hold. */
public class OrClause extends MultiClause
{
    public OrClause(Collection<? extends Clause> clauses)
    {
        super(clauses);
    }

    public String getName()
    {
        return "OR";
    }
}
