package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.user.ApplicationUser;

import org.ofbiz.core.entity.GenericValue;

import java.util.Date;

/* Stand-in of Jira for MiniWiki: announces that an issue was created, updated, moved, deleted or commented. */
public class IssueEvent
{
    private final Issue issue;
    private final ApplicationUser user;
    private final Comment comment;
    private final GenericValue changeLog;
    private final Long eventTypeId;
    private final boolean sendMail;
    private final Date time = new Date();

    public IssueEvent(Issue issue, ApplicationUser user, Comment comment, GenericValue changeLog, Long eventTypeId, boolean sendMail)
    {
        this.issue = issue;
        this.user = user;
        this.comment = comment;
        this.changeLog = changeLog;
        this.eventTypeId = eventTypeId;
        this.sendMail = sendMail;
    }

    public Issue getIssue()
    {
        return issue;
    }

    public ApplicationUser getUser()
    {
        return user;
    }

    public Comment getComment()
    {
        return comment;
    }

    /** The ChangeGroup row; its ChangeItem rows are found with findByAnd("ChangeItem", {group: id}). */
    public GenericValue getChangeLog()
    {
        return changeLog;
    }

    public Long getEventTypeId()
    {
        return eventTypeId;
    }

    public boolean isSendMail()
    {
        return sendMail;
    }

    public Date getTime()
    {
        return time;
    }
}
