/*
 * Reads, validates and stores comments through the CommentManager from ComponentAccessor, checking
 * browse, add or edit permission and a non-blank body. create and update throw when given a result
 * with errors.
 */
package com.atlassian.jira.bc.issue.comment;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.MutableComment;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.Date;

/* Stand-in of Jira for MiniWiki: CommentService on the CommentManager, with permission and input checks. */
public class DefaultCommentService implements CommentService
{
    public DefaultCommentService()
    {
    }

    public Comment getCommentById(ApplicationUser user, Long commentId, ErrorCollection errorCollection)
    {
        Comment comment = ComponentAccessor.getCommentManager().getCommentById(commentId);
        if (comment == null)
        {
            errorCollection.addErrorMessage("The comment " + commentId + " does not exist.");
            return null;
        }
        if (!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, comment.getIssue(), user))
        {
            errorCollection.addErrorMessage("You do not have the permission to see the comment " + commentId + ".");
            return null;
        }
        return comment;
    }

    public CommentCreateValidationResult validateCommentCreate(ApplicationUser user, CommentParameters params)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        Issue issue = params.getIssue() == null || params.getIssue().getId() == null ? null
                : ComponentAccessor.getIssueManager().getIssueObject(params.getIssue().getId());
        if (issue == null)
        {
            errors.addErrorMessage("A comment needs an existing issue.");
        }
        else if (!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.ADD_COMMENTS, issue, user))
        {
            errors.addErrorMessage("You do not have the permission to comment on the issue " + issue.getKey() + ".");
        }
        if (params.getBody() == null || params.getBody().trim().length() == 0)
        {
            errors.addErrorMessage("The comment must not be empty.");
        }
        return new CommentCreateValidationResult(errors, params);
    }

    public Comment create(ApplicationUser user, CommentCreateValidationResult result, boolean dispatchEvent)
    {
        if (result == null || !result.isValid())
        {
            throw new IllegalArgumentException("The comment was not validated: " + (result == null ? null : result.getErrorCollection()));
        }
        CommentParameters params = result.getCommentInputParameters();
        ApplicationUser author = params.getAuthor() != null ? params.getAuthor() : user;
        // The group and role levels are always passed as null, so any visibility restriction in
        // the parameters is dropped, while Jira would limit the comment to that group or role.
        return ComponentAccessor.getCommentManager().create(params.getIssue(), author, params.getBody(), null, null,
                params.getCreated() != null ? params.getCreated() : new Date(), dispatchEvent);
    }

    public CommentUpdateValidationResult validateCommentUpdate(ApplicationUser user, Long commentId, CommentParameters params)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        MutableComment comment = ComponentAccessor.getCommentManager().getMutableComment(commentId);
        if (comment == null)
        {
            errors.addErrorMessage("The comment " + commentId + " does not exist.");
            return new CommentUpdateValidationResult(errors, null);
        }
        PermissionManager permissions = ComponentAccessor.getPermissionManager();
        Issue issue = comment.getIssue();
        boolean isAuthor = user != null && comment.getAuthorApplicationUser() != null
                && user.getKey().equals(comment.getAuthorApplicationUser().getKey());
        if (!permissions.hasPermission(ProjectPermissions.EDIT_ALL_COMMENTS, issue, user)
                && !(isAuthor && permissions.hasPermission(ProjectPermissions.EDIT_OWN_COMMENTS, issue, user)))
        {
            errors.addErrorMessage("You do not have the permission to edit the comment " + commentId + ".");
        }
        if (params.getBody() == null || params.getBody().trim().length() == 0)
        {
            errors.addErrorMessage("The comment must not be empty.");
        }
        comment.setBody(params.getBody());
        comment.setUpdated(new Date());
        comment.setUpdateAuthor(user);
        return new CommentUpdateValidationResult(errors, comment);
    }

    public void update(ApplicationUser user, CommentUpdateValidationResult result, boolean dispatchEvent)
    {
        if (result == null || !result.isValid())
        {
            throw new IllegalArgumentException("The comment change was not validated: " + (result == null ? null : result.getErrorCollection()));
        }
        ComponentAccessor.getCommentManager().update(result.getComment(), dispatchEvent);
    }
}
