package com.atlassian.jira.issue.priority;

import com.atlassian.jira.standin.AbstractConstant;

/** Stand-in of Jira for MiniWiki: the in-memory priority. */
public class PriorityImpl extends AbstractConstant implements Priority
{
    private final String statusColor;

    public PriorityImpl(String id, String name, String description, String iconUrl, Long sequence, String statusColor)
    {
        super(id, name, description, iconUrl, sequence);
        this.statusColor = statusColor;
    }

    public String getStatusColor() { return statusColor; }
}
