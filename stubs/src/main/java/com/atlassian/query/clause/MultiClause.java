package com.atlassian.query.clause;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** Stand-in of Jira for MiniWiki: common part of AND and OR clauses. */
public abstract class MultiClause implements Clause
{
    private final List<Clause> clauses;

    protected MultiClause(Collection<? extends Clause> clauses)
    {
        this.clauses = Collections.unmodifiableList(new ArrayList<Clause>(clauses));
    }

    public List<Clause> getClauses()
    {
        return clauses;
    }

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder("(");
        for (int i = 0; i < clauses.size(); i++)
        {
            if (i > 0)
            {
                text.append(' ').append(getName()).append(' ');
            }
            text.append(clauses.get(i));
        }
        return text.append(')').toString();
    }
}
