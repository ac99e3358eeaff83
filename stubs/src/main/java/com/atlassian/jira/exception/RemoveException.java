package com.atlassian.jira.exception;

/* Stand-in of Jira for MiniWiki: thrown when the host cannot remove an entity (issue, attachment). */
public class RemoveException extends Exception
{
    public RemoveException(String message)
    {
        super(message);
    }
}
