package com.atlassian.jira.bc.issue.comment;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.MutableComment;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.util.Date;

/* Stand-in of Jira for MiniWiki: reads, creates and edits comments for a user, checking permissions and input. */
public interface CommentService
{
    /** The comment, or null with a message in errorCollection. */
    Comment getCommentById(ApplicationUser user, Long commentId, ErrorCollection errorCollection);

    CommentCreateValidationResult validateCommentCreate(ApplicationUser user, CommentParameters commentParameters);

    Comment create(ApplicationUser user, CommentCreateValidationResult commentValidationResult, boolean dispatchEvent);

    CommentUpdateValidationResult validateCommentUpdate(ApplicationUser user, Long commentId, CommentParameters commentParameters);

    void update(ApplicationUser user, CommentUpdateValidationResult updateCommentValidationResult, boolean dispatchEvent);

    /* The values of a comment to create or edit. */
    class CommentParameters
    {
        private final ApplicationUser author;
        private final String body;
        private final Date created;
        private final Issue issue;

        /**
         * Holds only the author, body, created date and issue, unlike Jira's CommentParameters,
         * which also carries a visibility restriction to a group or role that this stub cannot
         * express.
         */
        private CommentParameters(ApplicationUser author, String body, Date created, Issue issue)
        {
            this.author = author;
            this.body = body;
            this.created = created;
            this.issue = issue;
        }

        public static CommentParametersBuilder builder()
        {
            return new CommentParametersBuilder();
        }

        public ApplicationUser getAuthor()
        {
            return author;
        }

        public String getBody()
        {
            return body;
        }

        public Date getCreated()
        {
            return created;
        }

        public Issue getIssue()
        {
            return issue;
        }

        /* Builds CommentParameters. */
        public static class CommentParametersBuilder
        {
            private ApplicationUser author;
            private String body;
            private Date created;
            private Issue issue;

            public CommentParametersBuilder author(ApplicationUser author)
            {
                this.author = author;
                return this;
            }

            public CommentParametersBuilder body(String body)
            {
                this.body = body;
                return this;
            }

            public CommentParametersBuilder created(Date created)
            {
                this.created = created;
                return this;
            }

            public CommentParametersBuilder issue(Issue issue)
            {
                this.issue = issue;
                return this;
            }

            public CommentParameters build()
            {
                return new CommentParameters(author, body, created, issue);
            }
        }
    }

    /* A checked new comment. */
    class CommentCreateValidationResult
    {
        private final ErrorCollection errorCollection;
        private final CommentParameters commentParameters;

        public CommentCreateValidationResult(ErrorCollection errorCollection, CommentParameters commentParameters)
        {
            this.errorCollection = errorCollection;
            this.commentParameters = commentParameters;
        }

        public boolean isValid()
        {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection()
        {
            return errorCollection;
        }

        public CommentParameters getCommentInputParameters()
        {
            return commentParameters;
        }
    }

    /* A checked, changed comment copy. */
    class CommentUpdateValidationResult
    {
        private final ErrorCollection errorCollection;
        private final MutableComment comment;

        public CommentUpdateValidationResult(ErrorCollection errorCollection, MutableComment comment)
        {
            this.errorCollection = errorCollection;
            this.comment = comment;
        }

        public boolean isValid()
        {
            return !errorCollection.hasAnyErrors();
        }

        public ErrorCollection getErrorCollection()
        {
            return errorCollection;
        }

        public MutableComment getComment()
        {
            return comment;
        }
    }
}
