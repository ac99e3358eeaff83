/* Stand-in of Jira for MiniWiki: a database error met by ActiveObjects. */
package com.atlassian.activeobjects.external;

public class ActiveObjectsException extends RuntimeException
{
    public ActiveObjectsException(Throwable cause)
    {
        super(cause);
    }
}
