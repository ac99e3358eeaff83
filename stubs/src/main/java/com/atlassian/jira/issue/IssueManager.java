package com.atlassian.jira.issue;

import com.atlassian.jira.event.type.EventDispatchOption;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.user.ApplicationUser;

import org.ofbiz.core.entity.GenericValue;

import java.util.Collection;
import java.util.Map;

/* Stand-in of Jira for MiniWiki: stores the issues; everything it hands out is a copy. */
public interface IssueManager
{
    MutableIssue getIssueObject(Long id);

    /** By current key or by a key the issue had before it was moved. */
    MutableIssue getIssueObject(String key);

    MutableIssue getIssueByKeyIgnoreCase(String key);

    Collection<Long> getIssueIdsForProject(Long projectId);

    boolean isExistingIssueKey(String key);

    /** The issue that once had this key and was moved to another one, else null. */
    MutableIssue findMovedIssue(String oldKey);

    boolean isEditable(Issue issue, ApplicationUser user);

    /** Creates the MutableIssue given as fields.get("issue"); returns the new issue's row (id, key, ...). */
    GenericValue createIssue(ApplicationUser remoteUser, Map<String, Object> fields) throws CreateException;

    Issue createIssueObject(ApplicationUser remoteUser, Issue issue) throws CreateException;

    Issue updateIssue(ApplicationUser user, MutableIssue issue, EventDispatchOption eventDispatchOption, boolean sendMail);

    void deleteIssue(ApplicationUser user, Issue issue, EventDispatchOption eventDispatchOption, boolean sendMail) throws RemoveException;
}
