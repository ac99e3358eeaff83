package com.atlassian.jira.jql.builder;

import com.atlassian.query.Query;
import com.atlassian.query.QueryImpl;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClauseImpl;
import com.atlassian.query.operator.Operator;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of Jira for MiniWiki: builds a clause from conditions joined by and()/or() (AND binds tighter). */
public class JqlClauseBuilder
{
    private final JqlQueryBuilder parent;
    private final List<List<Clause>> orGroups = new ArrayList<List<Clause>>();
    private boolean orPending;

    JqlClauseBuilder(JqlQueryBuilder parent)
    {
        this.parent = parent;
    }

    public JqlClauseBuilder addClause(Clause clause)
    {
        if (clause == null)
        {
            return this;
        }
        if (orGroups.isEmpty() || orPending)
        {
            orGroups.add(new ArrayList<Clause>());
            orPending = false;
        }
        orGroups.get(orGroups.size() - 1).add(clause);
        return this;
    }

    JqlClauseBuilder addCondition(String field, Operator operator, String value)
    {
        return addClause(new TerminalClauseImpl(field, operator, value));
    }

    public JqlClauseBuilder and()
    {
        return this;
    }

    public JqlClauseBuilder or()
    {
        if (!orGroups.isEmpty())
        {
            orPending = true;
        }
        return this;
    }

    public JqlClauseBuilder clear()
    {
        orGroups.clear();
        orPending = false;
        return this;
    }

    public JqlClauseBuilder project(String projectKey)
    {
        return addCondition("project", Operator.EQUALS, projectKey);
    }

    public JqlClauseBuilder issueType(String issueType)
    {
        return addCondition("issuetype", Operator.EQUALS, issueType);
    }

    public JqlClauseBuilder issue(String issueKey)
    {
        return addCondition("issuekey", Operator.EQUALS, issueKey);
    }

    public ConditionBuilder field(String fieldName)
    {
        return new ConditionBuilder(this, fieldName);
    }

    public ConditionBuilder summary()
    {
        return field("summary");
    }

    public ConditionBuilder description()
    {
        return field("description");
    }

    public ConditionBuilder comment()
    {
        return field("comment");
    }

    public ConditionBuilder reporter()
    {
        return field("reporter");
    }

    public ConditionBuilder assignee()
    {
        return field("assignee");
    }

    public Clause buildClause()
    {
        List<Clause> ors = new ArrayList<Clause>();
        for (List<Clause> group : orGroups)
        {
            ors.add(group.size() == 1 ? group.get(0) : new AndClause(group));
        }
        if (ors.isEmpty())
        {
            return null;
        }
        return ors.size() == 1 ? ors.get(0) : new OrClause(ors);
    }

    /** The query of the JqlQueryBuilder this where-clause belongs to (or a query of just this clause). */
    public Query buildQuery()
    {
        return parent != null ? parent.buildQuery() : new QueryImpl(buildClause());
    }
}
