package com.atlassian.jira.issue.label;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.user.ApplicationUser;

import java.util.LinkedHashSet;
import java.util.Set;

/* Stand-in of Jira for MiniWiki: labels live on the issue; setting them stores the issue through the IssueManager. */
public class DefaultLabelManager implements LabelManager
{
    private long nextId = 10000;

    public DefaultLabelManager()
    {
    }

    public Set<Label> getLabels(Long issueId)
    {
        MutableIssue issue = ComponentAccessor.getIssueManager().getIssueObject(issueId);
        return issue == null ? new LinkedHashSet<Label>() : issue.getLabels();
    }

    public Set<Label> setLabels(ApplicationUser remoteUser, Long issueId, Set<String> labels, boolean sendNotification, boolean causeChangeNotification)
    {
        MutableIssue issue = ComponentAccessor.getIssueManager().getIssueObject(issueId);
        if (issue == null)
        {
            throw new IllegalArgumentException("There is no issue with id " + issueId);
        }
        Set<Label> newLabels = new LinkedHashSet<Label>();
        for (String text : labels)
        {
            if (text != null && text.trim().length() > 0)
            {
                newLabels.add(new Label(nextId(), issueId, text.trim()));
            }
        }
        issue.setLabels(newLabels);
        ComponentAccessor.getIssueManager().updateIssue(remoteUser, issue,
                causeChangeNotification ? EventDispatchOption.ISSUE_UPDATED : EventDispatchOption.DO_NOT_DISPATCH, sendNotification);
        return newLabels;
    }

    public Label addLabel(ApplicationUser remoteUser, Long issueId, String label, boolean sendNotification)
    {
        Set<String> texts = new LinkedHashSet<String>();
        for (Label known : getLabels(issueId))
        {
            texts.add(known.getLabel());
        }
        texts.add(label.trim());
        for (Label stored : setLabels(remoteUser, issueId, texts, sendNotification, true))
        {
            if (stored.getLabel().equals(label.trim()))
            {
                return stored;
            }
        }
        return null;
    }

    private synchronized long nextId()
    {
        return nextId++;
    }
}
