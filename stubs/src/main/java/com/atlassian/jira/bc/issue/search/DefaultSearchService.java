/*
 * Answers a query by walking the issues of every browsable project in ascending id order and
 * testing each against the where clause tree, then cuts out the page the pager asks for. Fields
 * outside a fixed set fail validation.
 */
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.MessageSet;
import com.atlassian.jira.util.MessageSetImpl;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;
import com.atlassian.query.clause.AndClause;
import com.atlassian.query.clause.Clause;
import com.atlassian.query.clause.OrClause;
import com.atlassian.query.clause.TerminalClause;
import com.atlassian.query.operator.Operator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Stand-in of Jira for MiniWiki: evaluates the query tree on every issue the user may browse. */
public class DefaultSearchService implements SearchService
{
    /**
     * Only these field names pass validation, whereas Jira's JQL also accepts fields such as
     * status, priority, labels and created.
     */
    private static final Set<String> FIELDS = new HashSet<String>(Arrays.asList(
            "project", "issuetype", "type", "issuekey", "key", "summary", "description", "comment", "text", "reporter", "assignee"));

    public SearchResults search(ApplicationUser user, Query query, PagerFilter pager) throws SearchException
    {
        MessageSet validation = validateQuery(user, query);
        if (validation.hasAnyErrors())
        {
            throw new SearchException(validation.getErrorMessages().toString());
        }
        List<Issue> found = findAll(user, query);
        int start = pager == null ? 0 : Math.max(0, pager.getStart());
        int end = pager == null || pager.getMax() < 0 ? found.size() : Math.min(found.size(), start + pager.getMax());
        List<Issue> page = start >= found.size() ? new ArrayList<Issue>() : new ArrayList<Issue>(found.subList(start, end));
        return new SearchResults(page, found.size(), start);
    }

    public MessageSet validateQuery(ApplicationUser user, Query query)
    {
        MessageSet messages = new MessageSetImpl();
        if (query != null)
        {
            validate(query.getWhereClause(), messages);
        }
        return messages;
    }

    private void validate(Clause clause, MessageSet messages)
    {
        if (clause instanceof TerminalClause)
        {
            if (!FIELDS.contains(clause.getName().toLowerCase(Locale.ROOT)))
            {
                messages.addErrorMessage("Field '" + clause.getName() + "' does not exist or you do not have permission to view it.");
            }
        }
        else if (clause != null)
        {
            for (Clause sub : clause.getClauses())
            {
                validate(sub, messages);
            }
        }
    }

    private List<Issue> findAll(ApplicationUser user, Query query)
    {
        IssueManager issueManager = ComponentAccessor.getIssueManager();
        PermissionManager permissionManager = ComponentAccessor.getPermissionManager();
        Clause where = query == null ? null : query.getWhereClause();
        List<Issue> found = new ArrayList<Issue>();
        for (Project project : ComponentAccessor.getProjectManager().getProjectObjects())
        {
            if (!permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user))
            {
                continue;
            }
            List<Long> ids = new ArrayList<Long>(issueManager.getIssueIdsForProject(project.getId()));
            java.util.Collections.sort(ids);
            for (Long id : ids)
            {
                Issue issue = issueManager.getIssueObject(id);
                if (issue != null && (where == null || matches(where, issue))
                        && permissionManager.hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user))
                {
                    found.add(issue);
                }
            }
        }
        return found;
    }

    private boolean matches(Clause clause, Issue issue)
    {
        if (clause instanceof AndClause)
        {
            for (Clause sub : clause.getClauses())
            {
                if (!matches(sub, issue))
                {
                    return false;
                }
            }
            return true;
        }
        if (clause instanceof OrClause)
        {
            for (Clause sub : clause.getClauses())
            {
                if (matches(sub, issue))
                {
                    return true;
                }
            }
            return false;
        }
        if (clause instanceof TerminalClause)
        {
            TerminalClause terminal = (TerminalClause) clause;
            // Every operator other than LIKE is treated as equality here, so != matches like =,
            // unlike Jira, which negates it.
            return matchesField(terminal.getName().toLowerCase(Locale.ROOT), terminal.getOperator() == Operator.LIKE,
                    terminal.getValue(), issue);
        }
        return false;
    }

    private boolean matchesField(String field, boolean like, String value, Issue issue)
    {
        if (value == null)
        {
            return false;
        }
        if (field.equals("project"))
        {
            Project project = issue.getProjectObject();
            return project != null && (value.equalsIgnoreCase(project.getKey()) || value.equalsIgnoreCase(project.getName())
                    || value.equals(String.valueOf(project.getId())));
        }
        if (field.equals("issuetype") || field.equals("type"))
        {
            return issue.getIssueType() != null && (value.equalsIgnoreCase(issue.getIssueType().getName())
                    || value.equals(issue.getIssueType().getId()));
        }
        if (field.equals("issuekey") || field.equals("key"))
        {
            return value.equalsIgnoreCase(issue.getKey());
        }
        if (field.equals("reporter") || field.equals("assignee"))
        {
            ApplicationUser user = field.equals("reporter") ? issue.getReporter() : issue.getAssignee();
            if (user == null)
            {
                return false;
            }
            return like ? textMatches(user.getName() + " " + user.getDisplayName(), value)
                    : value.equalsIgnoreCase(user.getName()) || value.equals(user.getKey());
        }
        List<String> texts = new ArrayList<String>();
        if (field.equals("summary") || field.equals("text"))
        {
            texts.add(issue.getSummary());
        }
        if (field.equals("description") || field.equals("text"))
        {
            texts.add(issue.getDescription());
        }
        if (field.equals("comment") || field.equals("text"))
        {
            for (Comment comment : ComponentAccessor.getCommentManager().getComments(issue))
            {
                texts.add(comment.getBody());
            }
        }
        for (String text : texts)
        {
            if (like ? textMatches(text, value) : value.equals(text))
            {
                return true;
            }
        }
        return false;
    }

    /** Every word of the value occurs in the text (case-insensitive). */
    static boolean textMatches(String text, String value)
    {
        if (text == null)
        {
            return false;
        }
        String haystack = text.toLowerCase(Locale.ROOT);
        boolean anyWord = false;
        // * and ? are turned into spaces and each word is a plain substring test, whereas Jira's
        // text search treats them as wildcards and matches whole analysed terms.
        for (String word : value.toLowerCase(Locale.ROOT).replace('*', ' ').replace('?', ' ').split("[\\s\"]+"))
        {
            if (word.length() > 0)
            {
                anyWord = true;
                if (!haystack.contains(word))
                {
                    return false;
                }
            }
        }
        return anyWord;
    }
}
