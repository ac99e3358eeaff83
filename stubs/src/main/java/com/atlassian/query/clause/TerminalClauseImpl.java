package com.atlassian.query.clause;

import com.atlassian.query.operator.Operator;

import java.util.Collections;
import java.util.List;

/** Stand-in of Jira for MiniWiki: the plain terminal clause. */
public class TerminalClauseImpl implements TerminalClause
{
    private final String name;
    private final Operator operator;
    /**
     * This is a plain string here, while Jira's terminal clause holds an Operand.
     */
    private final String value;

    public TerminalClauseImpl(String name, Operator operator, String value)
    {
        this.name = name;
        this.operator = operator;
        this.value = value;
    }

    public String getName() { return name; }
    public Operator getOperator() { return operator; }
    public String getValue() { return value; }

    public List<Clause> getClauses()
    {
        return Collections.emptyList();
    }

    @Override
    public String toString()
    {
        return name + " " + operator.getDisplayString() + " \"" + value + "\"";
    }
}
