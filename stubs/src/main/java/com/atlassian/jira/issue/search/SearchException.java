package com.atlassian.jira.issue.search;

/** Stand-in of Jira for MiniWiki: a search could not be run. */
public class SearchException extends Exception
{
    public SearchException(String message)
    {
        super(message);
    }
}
