/* Stand-in of Jira for MiniWiki: the kind of column a custom field value is kept in. */
package com.atlassian.jira.issue.customfields.persistence;

public enum PersistenceFieldType
{
    TYPE_LIMITED_TEXT
}
