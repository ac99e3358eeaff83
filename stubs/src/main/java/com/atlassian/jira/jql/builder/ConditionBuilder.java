package com.atlassian.jira.jql.builder;

import com.atlassian.query.operator.Operator;

/** Stand-in of Jira for MiniWiki: chooses the operator of a condition on one field. */
public class ConditionBuilder
{
    private final JqlClauseBuilder builder;
    private final String field;

    ConditionBuilder(JqlClauseBuilder builder, String field)
    {
        this.builder = builder;
        this.field = field;
    }

    /**
     * Only LIKE is offered here; Jira's ConditionBuilder also offers eq, in and other operators.
     */
    public ValueBuilder like()
    {
        return new ValueBuilder(builder, field, Operator.LIKE);
    }
}
