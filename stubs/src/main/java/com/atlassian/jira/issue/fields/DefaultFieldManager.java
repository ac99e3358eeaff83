/* Stand-in of Jira for MiniWiki: the FieldManager with Jira's system fields and the CustomFieldManager's fields. */
package com.atlassian.jira.issue.fields;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.standin.SystemField;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultFieldManager implements FieldManager
{
    private final Map<String, OrderableField> systemFields = new LinkedHashMap<String, OrderableField>();

    public DefaultFieldManager()
    {
        String[][] fields = {
            { "summary", "Summary" }, { "issuetype", "Issue Type" }, { "project", "Project" },
            { "priority", "Priority" }, { "components", "Component/s" }, { "versions", "Affects Version/s" },
            { "fixVersions", "Fix Version/s" }, { "assignee", "Assignee" }, { "reporter", "Reporter" },
            { "duedate", "Due Date" }, { "environment", "Environment" }, { "description", "Description" },
            { "attachment", "Attachment" }, { "labels", "Labels" }, { "comment", "Comment" },
            { "resolution", "Resolution" }
        };
        for (String[] field : fields)
        {
            systemFields.put(field[0], new SystemField(field[0], field[1]));
        }
    }

    /**
     * Only the sixteen ids listed above and ids starting with customfield_ resolve, and only to
     * orderable fields. Jira's manager also knows other fields, such as status or timetracking,
     * which give null here.
     */
    public Field getField(String id)
    {
        return getOrderableField(id);
    }

    public OrderableField getOrderableField(String id)
    {
        if (id == null)
        {
            return null;
        }
        OrderableField field = systemFields.get(id);
        return field != null ? field : getCustomField(id);
    }

    public CustomField getCustomField(String id)
    {
        return isCustomField(id) ? ComponentAccessor.getCustomFieldManager().getCustomFieldObject(id) : null;
    }

    public boolean isCustomField(String id)
    {
        return id != null && id.startsWith("customfield_");
    }

    public List<OrderableField> getOrderableFields()
    {
        List<OrderableField> result = new ArrayList<OrderableField>(systemFields.values());
        result.addAll(ComponentAccessor.getCustomFieldManager().getCustomFieldObjects());
        return result;
    }
}
