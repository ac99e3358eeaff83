/* Stand-in of Jira for MiniWiki: thrown when a custom field value is not valid. */
package com.atlassian.jira.issue.customfields.impl;

public class FieldValidationException extends IllegalArgumentException
{
    public FieldValidationException(String message)
    {
        super(message);
    }
}
