/* Stand-in of Jira for MiniWiki: a field layout could not be stored or read. */
package com.atlassian.jira.issue.fields.layout.field;

public class FieldLayoutStorageException extends Exception
{
    public FieldLayoutStorageException(String message)
    {
        super(message);
    }
}
