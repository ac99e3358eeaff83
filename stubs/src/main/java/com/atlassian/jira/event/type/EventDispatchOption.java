package com.atlassian.jira.event.type;

/* Stand-in of Jira for MiniWiki: whether, and as which event type, a store of an issue is announced. */
public final class EventDispatchOption
{
    public static final EventDispatchOption DO_NOT_DISPATCH = new EventDispatchOption(null);
    public static final EventDispatchOption ISSUE_UPDATED = new EventDispatchOption(EventType.ISSUE_UPDATED_ID);
    public static final EventDispatchOption ISSUE_DELETED = new EventDispatchOption(EventType.ISSUE_DELETED_ID);

    private final Long eventTypeId;

    private EventDispatchOption(Long eventTypeId)
    {
        this.eventTypeId = eventTypeId;
    }

    public boolean isEventBeingSent()
    {
        return eventTypeId != null;
    }

    public Long getEventTypeId()
    {
        return eventTypeId;
    }

    /* Options by event type id. */
}
