package com.atlassian.jira.exception;

/* Stand-in of Jira for MiniWiki: thrown when the host cannot create an entity (an issue). */
public class CreateException extends Exception
{
    public CreateException(String message)
    {
        super(message);
    }
}
