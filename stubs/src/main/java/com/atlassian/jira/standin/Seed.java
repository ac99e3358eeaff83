/*
 * Builds the data from a JSON seed in a fixed order: users with their groups, projects with their
 * components and versions, issue types, permission grants, then issues, so that each issue finds
 * the project, users and types it names. An unknown project, an unknown named user or a date no
 * pattern reads throws IllegalArgumentException. Each issue is saved without an event and then
 * gets its comments and attachments. A parent value whose custom field does not exist yet waits in
 * pendingParents until applyPendingParents sets it as the issue's reporter with an update event,
 * then logs the earlier user back in.
 */
package com.atlassian.jira.standin;

import com.atlassian.jira.bc.project.component.DefaultProjectComponentManager;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.DefaultAttachmentManager;
import com.atlassian.jira.issue.DefaultIssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.project.DefaultProjectManager;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.DefaultVersionManager;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.security.DefaultPermissionManager;
import com.atlassian.jira.security.groups.DefaultGroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.DefaultUserManager;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in of Jira for MiniWiki: loads Jira's data from a JSON seed file (see stubs/seed/example-seed.json). */
public class Seed
{
    public static final String PARENT_FIELD = "MiniWiki Parent Folder";
    private static final String[] DATE_PATTERNS = { "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    /** Issue key -> parent value waiting for the custom field to exist. */
    private static final Map<String, String> pendingParents = new LinkedHashMap<String, String>();

    public static void load(File json) throws IOException
    {
        JsonNode root = new ObjectMapper().readTree(json);
        loadUsers(root.path("users"));
        loadProjects(root.path("projects"));
        for (JsonNode name : root.path("issueTypes"))
        {
            issueType(name.asText());
        }
        DefaultPermissionManager permissions = (DefaultPermissionManager) ComponentAccessor.getPermissionManager();
        for (JsonNode grant : root.path("permissions"))
        {
            permissions.grant(text(grant, "project", "*"), text(grant, "permission", "BROWSE_PROJECTS"), text(grant, "to", "anyone"));
        }
        for (JsonNode issue : root.path("issues"))
        {
            loadIssue(issue);
        }
    }

    /** Sets the parent values kept because the custom field did not exist; returns how many were set. */
    public static synchronized int applyPendingParents()
    {
        CustomField field = parentField();
        if (field == null)
        {
            return 0;
        }
        int count = 0;
        ApplicationUser before = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        for (Iterator<Map.Entry<String, String>> it = pendingParents.entrySet().iterator(); it.hasNext(); )
        {
            Map.Entry<String, String> entry = it.next();
            MutableIssue issue = ComponentAccessor.getIssueManager().getIssueObject(entry.getKey());
            if (issue != null)
            {
                // the reporter sets the parent as an edit would: the plug-in's listener hears it and syncs its tree
                ComponentAccessor.getJiraAuthenticationContext().setLoggedInUser(issue.getReporter());
                issue.setCustomFieldValue(field, entry.getValue());
                ComponentAccessor.getIssueManager().updateIssue(issue.getReporter(), issue, EventDispatchOption.ISSUE_UPDATED, false);
                count++;
            }
            it.remove();
        }
        ComponentAccessor.getJiraAuthenticationContext().setLoggedInUser(before);
        return count;
    }

    private static void loadUsers(JsonNode users)
    {
        DefaultUserManager userManager = (DefaultUserManager) ComponentAccessor.getUserManager();
        DefaultGroupManager groupManager = (DefaultGroupManager) ComponentAccessor.getGroupManager();
        for (JsonNode user : users)
        {
            String name = text(user, "name", null);
            userManager.addUser(name, text(user, "displayName", name), text(user, "email", null), text(user, "password", null));
            for (JsonNode group : user.path("groups"))
            {
                groupManager.addUserToGroup(name, group.asText());
            }
        }
    }

    private static void loadProjects(JsonNode projects)
    {
        DefaultProjectManager projectManager = (DefaultProjectManager) ComponentAccessor.getProjectManager();
        DefaultProjectComponentManager componentManager = (DefaultProjectComponentManager) ComponentAccessor.getProjectComponentManager();
        DefaultVersionManager versionManager = (DefaultVersionManager) ComponentAccessor.getVersionManager();
        for (JsonNode node : projects)
        {
            Project project = projectManager.addProject(text(node, "key", null), text(node, "name", null),
                    text(node, "lead", null), text(node, "description", ""));
            for (JsonNode component : node.path("components"))
            {
                componentManager.create(component.asText(), "", null, 0, project.getId());
            }
            for (JsonNode version : node.path("versions"))
            {
                versionManager.addVersion(project.getId(), version.asText(), "");
            }
        }
    }

    private static IssueType issueType(String name)
    {
        IssueTypeManager issueTypeManager = ComponentAccessor.getComponent(IssueTypeManager.class);
        for (IssueType type : issueTypeManager.getIssueTypes())
        {
            if (type.getName().equals(name))
            {
                return type;
            }
        }
        return issueTypeManager.createIssueType(name, "", (String) null);
    }

    private static void loadIssue(JsonNode node)
    {
        Project project = ComponentAccessor.getProjectManager().getProjectObjByKey(text(node, "project", null));
        if (project == null)
        {
            throw new IllegalArgumentException("Seed issue of unknown project: " + node);
        }
        ApplicationUser reporter = user(text(node, "reporter", null));
        DefaultIssueManager issueManager = (DefaultIssueManager) ComponentAccessor.getIssueManager();
        MutableIssue issue;
        try
        {
            issue = issueManager.createIssue(reporter, project, issueType(text(node, "type", "Task")),
                    text(node, "summary", ""), text(node, "key", null));
        }
        catch (CreateException e)
        {
            throw new IllegalArgumentException("Seed issue could not be created: " + node, e);
        }
        issue.setDescription(text(node, "description", null));
        issue.setAssignee(user(text(node, "assignee", null)));

        List<ProjectComponent> components = new ArrayList<ProjectComponent>();
        for (JsonNode name : node.path("components"))
        {
            components.add(((DefaultProjectComponentManager) ComponentAccessor.getProjectComponentManager())
                    .create(name.asText(), "", null, 0, project.getId()));
        }
        issue.setComponent(components);
        List<Version> versions = new ArrayList<Version>();
        for (JsonNode name : node.path("versions"))
        {
            versions.add(((DefaultVersionManager) ComponentAccessor.getVersionManager()).addVersion(project.getId(), name.asText(), ""));
        }
        issue.setAffectedVersions(versions);
        Set<Label> labels = new LinkedHashSet<Label>();
        for (JsonNode label : node.path("labels"))
        {
            labels.add(new Label(null, issue.getId(), label.asText()));
        }
        issue.setLabels(labels);

        String parent = text(node, "parent", null);
        if (parent != null)
        {
            CustomField field = parentField();
            if (field != null)
            {
                issue.setCustomFieldValue(field, parent);
            }
            else
            {
                synchronized (Seed.class)
                {
                    pendingParents.put(issue.getKey(), parent);
                }
            }
        }
        issueManager.updateIssue(reporter, issue, EventDispatchOption.DO_NOT_DISPATCH, false);

        for (JsonNode comment : node.path("comments"))
        {
            ComponentAccessor.getCommentManager().create(issue, user(text(comment, "author", null)), text(comment, "body", ""),
                    null, null, date(text(comment, "created", null)), false);
        }
        DefaultAttachmentManager attachmentManager = (DefaultAttachmentManager) ComponentAccessor.getAttachmentManager();
        for (JsonNode attachment : node.path("attachments"))
        {
            String filename = text(attachment, "filename", "attachment.txt");
            String mimetype = URLConnection.guessContentTypeFromName(filename);
            attachmentManager.addAttachment(issue, user(text(attachment, "author", null)), filename,
                    mimetype != null ? mimetype : "text/plain", text(attachment, "content", "").getBytes(StandardCharsets.UTF_8),
                    date(text(attachment, "created", null)));
        }
    }

    private static CustomField parentField()
    {
        Collection<CustomField> fields = ComponentAccessor.getCustomFieldManager().getCustomFieldObjectsByName(PARENT_FIELD);
        return fields == null || fields.isEmpty() ? null : fields.iterator().next();
    }

    private static ApplicationUser user(String name)
    {
        if (name == null)
        {
            return null;
        }
        ApplicationUser user = ComponentAccessor.getUserManager().getUserByName(name);
        if (user == null)
        {
            throw new IllegalArgumentException("Seed names unknown user: " + name);
        }
        return user;
    }

    /** The date of a seed text (ISO-like, local time), or now when absent. */
    private static Date date(String text)
    {
        if (text == null || text.length() == 0)
        {
            return new Date();
        }
        for (String pattern : DATE_PATTERNS)
        {
            try
            {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text);
            }
            catch (ParseException e)
            {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("Seed date not understood: " + text);
    }

    private static String text(JsonNode node, String field, String defaultValue)
    {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? defaultValue : value.asText();
    }
}
