package com.atlassian.jira.event.type;

/* Stand-in of Jira for MiniWiki: whether, and as which event type, a store of an issue is announced. */
public final class EventDispatchOption
{
    public static final EventDispatchOption DO_NOT_DISPATCH = new EventDispatchOption(null);
    public static final EventDispatchOption ISSUE_UPDATED = new EventDispatchOption(EventType.ISSUE_UPDATED_ID);
    public static final EventDispatchOption ISSUE_ASSIGNED = new EventDispatchOption(EventType.ISSUE_ASSIGNED_ID);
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

    /* Stand-in of Jira for MiniWiki: options by event type id. */
    public static class Factory
    {
        public static EventDispatchOption get(Long eventTypeId)
        {
            return eventTypeId == null ? DO_NOT_DISPATCH : new EventDispatchOption(eventTypeId);
        }
    }
}
