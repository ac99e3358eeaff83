package com.atlassian.jira.issue.fields.rest;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.OperationContext;
import com.atlassian.jira.issue.fields.rest.json.beans.FieldHtmlBean;
import com.atlassian.jira.user.ApplicationUser;

import java.util.List;

/* Stand-in of Jira for MiniWiki: the edit controls of an issue's fields. */
public interface FieldHtmlFactory
{
    /** action: the web action the form belongs to. */
    List<FieldHtmlBean> getEditFields(ApplicationUser user, OperationContext operationContext, Object action, Issue issue, boolean retainValues);
}
