package com.atlassian.jira.issue.label;

import com.atlassian.jira.user.ApplicationUser;

import java.util.Set;

/* Stand-in of Jira for MiniWiki: reads and sets the labels of an issue. */
public interface LabelManager
{
    Set<Label> getLabels(Long issueId);

    Set<Label> setLabels(ApplicationUser remoteUser, Long issueId, Set<String> labels, boolean sendNotification, boolean causeChangeNotification);

    Label addLabel(ApplicationUser remoteUser, Long issueId, String label, boolean sendNotification);
}
