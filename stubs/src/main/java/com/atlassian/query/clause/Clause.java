package com.atlassian.query.clause;

import java.util.List;

/** Stand-in of Jira for MiniWiki: a node of a JQL query tree. */
public interface Clause
{
    String getName();

    List<Clause> getClauses();
}
