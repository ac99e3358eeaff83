/* Stand-in of Jira for MiniWiki: an operation on an issue (create, edit, view). */
package com.atlassian.jira.issue.operation;

public interface IssueOperation
{
}
