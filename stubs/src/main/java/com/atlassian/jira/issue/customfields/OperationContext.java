/* Stand-in of Jira for MiniWiki: the context of an issue operation with the values of its fields. */
package com.atlassian.jira.issue.customfields;

import com.atlassian.jira.issue.operation.IssueOperation;

import java.util.Map;

public interface OperationContext
{
    @SuppressWarnings("rawtypes")
    Map getFieldValuesHolder();

    IssueOperation getIssueOperation();
}
