package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.standin.AbstractConstant;

/** Stand-in of Jira for MiniWiki: the in-memory status. */
public class StatusImpl extends AbstractConstant implements Status
{
    private StatusCategory statusCategory;

    public StatusImpl(String id, String name, String description, String iconUrl, Long sequence, StatusCategory statusCategory)
    {
        super(id, name, description, iconUrl, sequence);
        this.statusCategory = statusCategory;
    }

    public StatusCategory getStatusCategory() { return statusCategory; }
    public void setStatusCategory(StatusCategory statusCategory) { this.statusCategory = statusCategory; }
}
