package com.atlassian.jira.exception;

/* Stand-in of Jira for MiniWiki: unchecked failure when reading the host's stored data. */
public class DataAccessException extends RuntimeException
{
    public DataAccessException(String message)
    {
        super(message);
    }
}
