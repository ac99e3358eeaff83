package com.atlassian.event.api;

/* Stand-in of Jira for MiniWiki: the host's event bus. */
public interface EventPublisher
{
    void publish(Object event);

    void register(Object listener);

    void unregister(Object listener);
}
