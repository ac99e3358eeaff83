/*
 * Fetches and updates issues through the IssueManager from ComponentAccessor. validateUpdate
 * checks edit permission, writes the input fields onto the issue and collects errors. update
 * stores that issue only when validation left no errors.
 */
package com.atlassian.jira.bc.issue;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueInputParametersImpl;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.priority.Priority;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;

import java.util.Arrays;
import java.util.Map;

/* Stand-in of Jira for MiniWiki: IssueService on the IssueManager, with permission and input checks. */
public class DefaultIssueService implements IssueService
{
    public DefaultIssueService()
    {
    }

    private static IssueManager issueManager()
    {
        return ComponentAccessor.getIssueManager();
    }

    public IssueResult getIssue(ApplicationUser user, String issueKey)
    {
        return browsable(user, issueManager().getIssueObject(issueKey), issueKey);
    }

    private static IssueResult browsable(ApplicationUser user, MutableIssue issue, String name)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        if (issue == null)
        {
            errors.addErrorMessage("The issue " + name + " does not exist.");
            return new IssueResult(null, errors);
        }
        if (!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user))
        {
            errors.addErrorMessage("You do not have the permission to see the issue " + issue.getKey() + ".");
            return new IssueResult(null, errors);
        }
        return new IssueResult(issue, errors);
    }

    public IssueInputParameters newIssueInputParameters()
    {
        return new IssueInputParametersImpl();
    }

    public UpdateValidationResult validateUpdate(ApplicationUser user, Long issueId, IssueInputParameters input)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        MutableIssue issue = issueManager().getIssueObject(issueId);
        if (issue == null)
        {
            errors.addErrorMessage("The issue " + issueId + " does not exist.");
            return new UpdateValidationResult(null, errors);
        }
        if (!issueManager().isEditable(issue, user))
        {
            errors.addErrorMessage("You do not have the permission to edit the issue " + issue.getKey() + ".");
            return new UpdateValidationResult(issue, errors);
        }
        apply(input, issue, errors);
        if (input.isFieldSet("summary") && isBlank(issue.getSummary()))
        {
            errors.addErrorMessage("You must specify a summary of the issue.");
        }
        return new UpdateValidationResult(issue, errors);
    }

    public IssueResult update(ApplicationUser user, UpdateValidationResult result)
    {
        if (result == null || !result.isValid())
        {
            return new IssueResult(null, result == null ? failed("No validation result given.") : result.getErrorCollection());
        }
        Issue updated = issueManager().updateIssue(user, result.getIssue(), EventDispatchOption.ISSUE_UPDATED, true);
        return new IssueResult(issueManager().getIssueObject(updated.getId()));
    }

    /** Sets the given fields on the issue copy; unknown projects, types, users etc. are errors. */
    private static void apply(IssueInputParameters input, MutableIssue issue, ErrorCollection errors)
    {
        // Only project, issue type, summary, description, reporter, assignee, priority and
        // customfield_ parameters are applied here. Other fields set in the input, such as
        // components, versions or labels, are left unchanged, while Jira applies them too.
        if (input.isFieldSet("project"))
        {
            Project project = ComponentAccessor.getProjectManager().getProjectObj(input.getProjectId());
            if (project == null)
            {
                errors.addErrorMessage("There is no project with id " + input.getProjectId() + ".");
            }
            issue.setProjectObject(project);
        }
        if (input.isFieldSet("issuetype"))
        {
            IssueType type = input.getIssueTypeId() == null ? null : ComponentAccessor.getConstantsManager().getIssueType(input.getIssueTypeId());
            if (type == null)
            {
                errors.addErrorMessage("There is no issue type with id " + input.getIssueTypeId() + ".");
            }
            issue.setIssueType(type);
        }
        if (input.isFieldSet("summary"))
        {
            issue.setSummary(input.getSummary());
        }
        if (input.isFieldSet("description"))
        {
            issue.setDescription(input.getDescription());
        }
        if (input.isFieldSet("reporter"))
        {
            issue.setReporter(user(input.getReporterId(), errors));
        }
        if (input.isFieldSet("assignee"))
        {
            issue.setAssignee(user(input.getAssigneeId(), errors));
        }
        if (input.isFieldSet("priority"))
        {
            Priority priority = input.getPriorityId() == null ? null : ComponentAccessor.getConstantsManager().getPriorityObject(input.getPriorityId());
            if (input.getPriorityId() != null && priority == null)
            {
                errors.addErrorMessage("There is no priority with id " + input.getPriorityId() + ".");
            }
            issue.setPriority(priority);
        }
        for (Map.Entry<String, String[]> e : input.getActionParameters().entrySet())
        {
            if (e.getKey().startsWith("customfield_"))
            {
                CustomField field = ComponentAccessor.getCustomFieldManager().getCustomFieldObject(e.getKey());
                if (field == null)
                {
                    errors.addErrorMessage("There is no custom field " + e.getKey() + ".");
                    continue;
                }
                String[] values = e.getValue();
                // Custom field values are stored as the raw strings given, as one string or a
                // list, whereas Jira converts them through the custom field's type.
                Object value = values == null || values.length == 0 ? null : values.length == 1 ? values[0] : Arrays.asList(values);
                issue.setCustomFieldValue(field, value);
            }
        }
    }

    /** The user by name (or key); null for no name. */
    private static ApplicationUser user(String name, ErrorCollection errors)
    {
        if (isBlank(name))
        {
            return null;
        }
        ApplicationUser user = ComponentAccessor.getUserManager().getUserByName(name);
        if (user == null)
        {
            user = ComponentAccessor.getUserManager().getUserByKey(name);
        }
        if (user == null)
        {
            errors.addErrorMessage("There is no user " + name + ".");
        }
        return user;
    }

    private static boolean isBlank(String text)
    {
        return text == null || text.trim().length() == 0;
    }

    private static ErrorCollection failed(String message)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        errors.addErrorMessage(message);
        return errors;
    }
}
