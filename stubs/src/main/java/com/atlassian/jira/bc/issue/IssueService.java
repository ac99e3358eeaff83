package com.atlassian.jira.bc.issue;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

/* Stand-in of Jira for MiniWiki: reads, creates, updates and deletes issues for a user, checking permissions and input. */
public interface IssueService
{
    IssueResult getIssue(ApplicationUser user, String issueKey);

    IssueInputParameters newIssueInputParameters();

    UpdateValidationResult validateUpdate(ApplicationUser user, Long issueId, IssueInputParameters issueInputParameters);

    IssueResult update(ApplicationUser user, UpdateValidationResult updateValidationResult);

    /* An issue (copy) or the errors why there is none. */
    class IssueResult
    {
        private final MutableIssue issue;
        private final ErrorCollection errorCollection;

        public IssueResult(MutableIssue issue)
        {
            this(issue, new SimpleErrorCollection());
        }

        public IssueResult(MutableIssue issue, ErrorCollection errorCollection)
        {
            this.issue = issue;
            this.errorCollection = errorCollection;
        }

        public MutableIssue getIssue()
        {
            return issue;
        }

        public ErrorCollection getErrorCollection()
        {
            return errorCollection;
        }

        public boolean isValid()
        {
            return !errorCollection.hasAnyErrors();
        }
    }

    /* The issue to create, checked. */

    /* The changed issue copy to store, checked. */
    class UpdateValidationResult extends IssueResult
    {
        public UpdateValidationResult(MutableIssue issue, ErrorCollection errorCollection)
        {
            super(issue, errorCollection);
        }
    }

    /* The issue to delete, checked. */
}
