package com.atlassian.query.clause;

import com.atlassian.query.operator.Operator;

/** Stand-in of Jira for MiniWiki: a leaf "field operator value" of a JQL query. */
public interface TerminalClause extends Clause
{
    Operator getOperator();

    String getValue();
}
