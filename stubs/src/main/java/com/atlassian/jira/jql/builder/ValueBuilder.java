package com.atlassian.jira.jql.builder;

import com.atlassian.query.operator.Operator;

/** Stand-in of Jira for MiniWiki: gives the value of a condition and adds it to the clause builder. */
public class ValueBuilder
{
    private final JqlClauseBuilder builder;
    private final String field;
    private final Operator operator;

    ValueBuilder(JqlClauseBuilder builder, String field, Operator operator)
    {
        this.builder = builder;
        this.field = field;
        this.operator = operator;
    }

    public JqlClauseBuilder string(String value)
    {
        return builder.addCondition(field, operator, value);
    }
}
