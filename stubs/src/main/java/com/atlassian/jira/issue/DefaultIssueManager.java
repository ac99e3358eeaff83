package com.atlassian.jira.issue;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.StatusManager;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import org.ofbiz.core.entity.GenericDelegator;
import org.ofbiz.core.entity.GenericValue;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** Stand-in of Jira for MiniWiki: the issues, kept in memory. */
public class DefaultIssueManager implements IssueManager
{
    private final Map<Long, IssueImpl> issues = new TreeMap<Long, IssueImpl>();
    private final Map<String, Long> idsByKey = new HashMap<String, Long>();
    private final Map<String, Long> movedKeys = new HashMap<String, Long>();
    private final Map<Long, Long> counters = new HashMap<Long, Long>();
    private long nextId = 10000;

    public DefaultIssueManager()
    {
    }

    // ---- reading

    public synchronized MutableIssue getIssueObject(Long id)
    {
        IssueImpl stored = id == null ? null : issues.get(id);
        return stored == null ? null : new IssueImpl(stored);
    }

    public synchronized MutableIssue getIssueObject(String key)
    {
        if (key == null)
        {
            return null;
        }
        Long id = idsByKey.get(key);
        if (id == null)
        {
            id = movedKeys.get(key);
        }
        return getIssueObject(id);
    }

    public synchronized MutableIssue getIssueByKeyIgnoreCase(String key)
    {
        if (key == null)
        {
            return null;
        }
        String upper = key.toUpperCase();
        for (Map.Entry<String, Long> e : idsByKey.entrySet())
        {
            if (e.getKey().toUpperCase().equals(upper))
            {
                return getIssueObject(e.getValue());
            }
        }
        for (Map.Entry<String, Long> e : movedKeys.entrySet())
        {
            if (e.getKey().toUpperCase().equals(upper))
            {
                return getIssueObject(e.getValue());
            }
        }
        return null;
    }

    public synchronized Collection<Long> getIssueIdsForProject(Long projectId)
    {
        List<Long> ids = new ArrayList<Long>();
        for (IssueImpl issue : issues.values())
        {
            if (projectId != null && projectId.equals(issue.getProjectId()))
            {
                ids.add(issue.getId());
            }
        }
        return ids;
    }

    public synchronized boolean isExistingIssueKey(String key)
    {
        return key != null && (idsByKey.containsKey(key) || movedKeys.containsKey(key));
    }

    public synchronized MutableIssue findMovedIssue(String oldKey)
    {
        return oldKey == null ? null : getIssueObject(movedKeys.get(oldKey));
    }

    public boolean isEditable(Issue issue, ApplicationUser user)
    {
        // Only the edit permission is checked here, while Jira also refuses editing when the
        // issue's workflow status marks it as not editable.
        return issue != null && ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.EDIT_ISSUES, issue, user);
    }

    // ---- creating

    public GenericValue createIssue(ApplicationUser remoteUser, Map<String, Object> fields) throws CreateException
    {
        Object issue = fields == null ? null : fields.get("issue");
        if (!(issue instanceof Issue))
        {
            throw new CreateException("No issue given in the field 'issue'");
        }
        Issue created = createIssueObject(remoteUser, (Issue) issue);
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("id", created.getId());
        row.put("key", created.getKey());
        row.put("number", created.getNumber());
        row.put("project", created.getProjectId());
        row.put("type", created.getIssueTypeId());
        row.put("summary", created.getSummary());
        row.put("description", created.getDescription());
        row.put("reporter", created.getReporterId());
        row.put("assignee", created.getAssigneeId());
        row.put("created", created.getCreated());
        return new GenericValue(ComponentAccessor.getComponent(GenericDelegator.class), "Issue", row);
    }

    public Issue createIssueObject(ApplicationUser remoteUser, Issue template) throws CreateException
    {
        Project project = template.getProjectObject();
        if (project == null)
        {
            throw new CreateException("The issue has no (existing) project");
        }
        if (template.getIssueType() == null)
        {
            throw new CreateException("The issue has no (existing) issue type");
        }
        if (template.getSummary() == null || template.getSummary().trim().length() == 0)
        {
            throw new CreateException("The issue has no summary");
        }
        IssueImpl issue = new IssueImpl(template);
        if (issue.getStatusId() == null)
        {
            issue.setStatusId(initialStatusId());
        }
        if (issue.getReporter() == null)
        {
            issue.setReporter(remoteUser);
        }
        Timestamp now = new Timestamp(System.currentTimeMillis());
        if (issue.getCreated() == null)
        {
            issue.setCreated(now);
        }
        if (issue.getUpdated() == null)
        {
            issue.setUpdated(issue.getCreated());
        }
        issue.resetModifiedFields();
        IssueImpl copy;
        synchronized (this)
        {
            String wantedKey = template.getId() == null ? template.getKey() : null;
            if (wantedKey != null)
            {
                long number = numberOfKey(wantedKey, project.getKey());
                if (idsByKey.containsKey(wantedKey) || movedKeys.containsKey(wantedKey))
                {
                    throw new CreateException("The issue key " + wantedKey + " is taken");
                }
                issue.setNumber(number);
                issue.setKey(wantedKey);
                Long counter = counters.get(project.getId());
                if (counter == null || counter.longValue() < number)
                {
                    counters.put(project.getId(), number);
                }
            }
            else
            {
                long number = nextNumber(project);
                issue.setNumber(number);
                issue.setKey(project.getKey() + "-" + number);
            }
            issue.setId(nextId++);
            issues.put(issue.getId(), issue);
            idsByKey.put(issue.getKey(), issue.getId());
            copy = new IssueImpl(issue);
        }
        publish(new IssueEvent(copy, remoteUser, null, null, EventType.ISSUE_CREATED_ID, true));
        return new IssueImpl(copy);
    }

    /** Stand-in extra for the seed: creates an issue with the given values; key may be null. */
    public MutableIssue createIssue(ApplicationUser reporter, Project project, IssueType type, String summary, String key)
            throws CreateException
    {
        IssueImpl template = new IssueImpl();
        template.setProjectObject(project);
        template.setIssueType(type);
        template.setSummary(summary);
        template.setReporter(reporter);
        template.setKey(key);
        Issue created = createIssueObject(reporter, template);
        return getIssueObject(created.getId());
    }

    private static long numberOfKey(String key, String projectKey) throws CreateException
    {
        String prefix = projectKey + "-";
        if (!key.startsWith(prefix))
        {
            throw new CreateException("The issue key " + key + " does not belong to project " + projectKey);
        }
        try
        {
            return Long.parseLong(key.substring(prefix.length()));
        }
        catch (NumberFormatException e)
        {
            throw new CreateException("The issue key " + key + " does not end in a number");
        }
    }

    private long nextNumber(Project project)
    {
        Long counter = counters.get(project.getId());
        long number = counter == null ? 1 : counter.longValue() + 1;
        while (idsByKey.containsKey(project.getKey() + "-" + number) || movedKeys.containsKey(project.getKey() + "-" + number))
        {
            number++;
        }
        counters.put(project.getId(), number);
        return number;
    }

    private static String initialStatusId()
    {
        Collection<Status> statuses = ComponentAccessor.getComponent(StatusManager.class).getStatuses();
        for (Status status : statuses)
        {
            if ("Open".equalsIgnoreCase(status.getName()) || "To Do".equalsIgnoreCase(status.getName()))
            {
                return status.getId();
            }
        }
        return statuses.isEmpty() ? null : statuses.iterator().next().getId();
    }

    // ---- updating

    public Issue updateIssue(ApplicationUser user, MutableIssue changed, EventDispatchOption eventDispatchOption, boolean sendMail)
    {
        IssueImpl copy;
        GenericValue changeGroup;
        boolean moved;
        synchronized (this)
        {
            IssueImpl stored = changed.getId() == null ? null : issues.get(changed.getId());
            if (stored == null)
            {
                throw new IllegalArgumentException("There is no stored issue with id " + changed.getId());
            }
            IssueImpl issue = new IssueImpl(changed);
            issue.setId(stored.getId());
            issue.setKey(stored.getKey());
            issue.setNumber(stored.getNumber());
            issue.setCreated(stored.getCreated());
            // Change items here cover only the issue type, custom fields and, on a project change,
            // the key, while Jira's change history also records edits to system fields such as
            // summary, description, priority and assignee.
            List<String[]> items = changes(stored, issue);
            moved = stored.getProjectId() != null && !stored.getProjectId().equals(issue.getProjectId());
            if (moved)
            {
                Project target = issue.getProjectObject();
                if (target == null)
                {
                    throw new IllegalArgumentException("There is no project with id " + issue.getProjectId());
                }
                long number = nextNumber(target);
                issue.setNumber(number);
                issue.setKey(target.getKey() + "-" + number);
                idsByKey.remove(stored.getKey());
                movedKeys.put(stored.getKey(), issue.getId());
                idsByKey.put(issue.getKey(), issue.getId());
                items.add(new String[] {"jira", "Key", null, stored.getKey(), null, issue.getKey()});
            }
            issue.setUpdated(new Timestamp(System.currentTimeMillis()));
            issue.resetModifiedFields();
            issues.put(issue.getId(), issue);
            changeGroup = writeChangeLog(user, issue, items);
            copy = new IssueImpl(issue);
        }
        changed.resetModifiedFields();
        if (eventDispatchOption != null && eventDispatchOption.isEventBeingSent())
        {
            Long type = moved ? EventType.ISSUE_MOVED_ID : eventDispatchOption.getEventTypeId();
            publish(new IssueEvent(new IssueImpl(copy), user, null, changeGroup, type, sendMail));
        }
        return copy;
    }

    /** Rows {fieldtype, field, oldvalue, oldstring, newvalue, newstring} for every field that differs. */
    private static List<String[]> changes(IssueImpl before, IssueImpl after)
    {
        List<String[]> items = new ArrayList<String[]>();
        if (!same(before.getIssueTypeId(), after.getIssueTypeId()))
        {
            items.add(item("jira", "issuetype", before.getIssueTypeId(), nameOf(before.getIssueType()), after.getIssueTypeId(), nameOf(after.getIssueType())));
        }
        Map<String, Object> oldValues = before.getCustomFieldValues();
        Map<String, Object> newValues = after.getCustomFieldValues();
        Set<String> fieldIds = new HashSet<String>(oldValues.keySet());
        fieldIds.addAll(newValues.keySet());
        for (String fieldId : fieldIds)
        {
            Object oldValue = oldValues.get(fieldId);
            Object newValue = newValues.get(fieldId);
            if (!same(oldValue, newValue))
            {
                CustomField field = ComponentAccessor.getCustomFieldManager().getCustomFieldObject(fieldId);
                String name = field == null ? fieldId : field.getName();
                items.add(item("custom", name, str(oldValue), str(oldValue), str(newValue), str(newValue)));
            }
        }
        return items;
    }

    private static String[] item(String type, String field, String oldValue, String oldString, String newValue, String newString)
    {
        return new String[] {type, field, oldValue, oldString, newValue, newString};
    }

    private static boolean same(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    private static String str(Object value)
    {
        return value == null ? null : value.toString();
    }

    private static String nameOf(IssueConstant constant)
    {
        return constant == null ? null : constant.getName();
    }

    private static GenericValue writeChangeLog(ApplicationUser user, Issue issue, List<String[]> items)
    {
        GenericDelegator delegator = ComponentAccessor.getComponent(GenericDelegator.class);
        Map<String, Object> group = new LinkedHashMap<String, Object>();
        group.put("issue", issue.getId());
        group.put("author", user == null ? null : user.getKey());
        group.put("created", new Timestamp(System.currentTimeMillis()));
        GenericValue changeGroup = delegator.create("ChangeGroup", group);
        for (String[] row : items)
        {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("group", changeGroup.get("id"));
            item.put("fieldtype", row[0]);
            item.put("field", row[1]);
            item.put("oldvalue", row[2]);
            item.put("oldstring", row[3]);
            item.put("newvalue", row[4]);
            item.put("newstring", row[5]);
            delegator.create("ChangeItem", item);
        }
        return changeGroup;
    }

    // ---- deleting

    public void deleteIssue(ApplicationUser user, Issue issue, EventDispatchOption eventDispatchOption, boolean sendMail) throws RemoveException
    {
        IssueImpl removed;
        synchronized (this)
        {
            removed = issue == null || issue.getId() == null ? null : issues.get(issue.getId());
            if (removed == null)
            {
                throw new RemoveException("There is no stored issue " + issue);
            }
        }
        // Only attachments and comments are removed along with the issue here, while Jira also
        // deletes the issue's sub-tasks, links, worklogs and other associated data.
        AttachmentManager attachmentManager = ComponentAccessor.getAttachmentManager();
        for (Attachment attachment : attachmentManager.getAttachments(removed))
        {
            attachmentManager.deleteAttachment(attachment);
        }
        ComponentAccessor.getCommentManager().deleteCommentsForIssue(removed);
        synchronized (this)
        {
            issues.remove(removed.getId());
            idsByKey.remove(removed.getKey());
            for (Iterator<Map.Entry<String, Long>> it = movedKeys.entrySet().iterator(); it.hasNext(); )
            {
                if (it.next().getValue().equals(removed.getId()))
                {
                    it.remove();
                }
            }
        }
        if (eventDispatchOption != null && eventDispatchOption.isEventBeingSent())
        {
            publish(new IssueEvent(new IssueImpl(removed), user, null, null, EventType.ISSUE_DELETED_ID, sendMail));
        }
    }

    private static void publish(IssueEvent event)
    {
        ComponentAccessor.getComponent(EventPublisher.class).publish(event);
    }
}
