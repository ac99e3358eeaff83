/* Stand-in of Jira for MiniWiki: one entry of an issue type screen scheme: issue type (null: default) -> screen scheme. */
package com.atlassian.jira.issue.fields.screen.issuetype;

import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;

public interface IssueTypeScreenSchemeEntity
{
    String getIssueTypeId();

    void setIssueTypeId(String issueTypeId);

    FieldScreenScheme getFieldScreenScheme();

    void setFieldScreenScheme(FieldScreenScheme fieldScreenScheme);

    void setIssueTypeScreenScheme(IssueTypeScreenScheme issueTypeScreenScheme);
}
