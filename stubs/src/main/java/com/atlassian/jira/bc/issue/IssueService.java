package com.atlassian.jira.bc.issue;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

/* Stand-in of Jira for MiniWiki: reads, creates, updates and deletes issues for a user, checking permissions and input. */
public interface IssueService
{
    IssueResult getIssue(ApplicationUser user, Long issueId);

    IssueResult getIssue(ApplicationUser user, String issueKey);

    IssueInputParameters newIssueInputParameters();

    CreateValidationResult validateCreate(ApplicationUser user, IssueInputParameters issueInputParameters);

    IssueResult create(ApplicationUser user, CreateValidationResult createValidationResult);

    UpdateValidationResult validateUpdate(ApplicationUser user, Long issueId, IssueInputParameters issueInputParameters);

    IssueResult update(ApplicationUser user, UpdateValidationResult updateValidationResult);

    DeleteValidationResult validateDelete(ApplicationUser user, Long issueId);

    ErrorCollection delete(ApplicationUser user, DeleteValidationResult deleteValidationResult);

    /* Stand-in of Jira for MiniWiki: an issue (copy) or the errors why there is none. */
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

    /* Stand-in of Jira for MiniWiki: the issue to create, checked. */
    class CreateValidationResult extends IssueResult
    {
        public CreateValidationResult(MutableIssue issue, ErrorCollection errorCollection)
        {
            super(issue, errorCollection);
        }
    }

    /* Stand-in of Jira for MiniWiki: the changed issue copy to store, checked. */
    class UpdateValidationResult extends IssueResult
    {
        public UpdateValidationResult(MutableIssue issue, ErrorCollection errorCollection)
        {
            super(issue, errorCollection);
        }
    }

    /* Stand-in of Jira for MiniWiki: the issue to delete, checked. */
    class DeleteValidationResult extends IssueResult
    {
        public DeleteValidationResult(MutableIssue issue, ErrorCollection errorCollection)
        {
            super(issue, errorCollection);
        }
    }
}
