package com.atlassian.event.api;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Stand-in of Jira for MiniWiki: synchronous event bus. */
public class DefaultEventPublisher implements EventPublisher
{
    private static final String PLUGIN_EVENT_LISTENER = "com.atlassian.plugin.event.PluginEventListener";

    private final List<Object> listeners = new ArrayList<Object>();

    public DefaultEventPublisher()
    {
    }

    public void publish(Object event)
    {
        // This stub silently drops a null event, unlike the atlassian-event publisher, which
        // rejects it with a NullPointerException.
        if (event == null)
        {
            return;
        }
        List<Object> current;
        synchronized (listeners)
        {
            current = new ArrayList<Object>(listeners);
        }
        for (Object listener : current)
        {
            for (Method method : listener.getClass().getMethods())
            {
                if (isListenerMethod(method) && method.getParameterTypes()[0].isInstance(event))
                {
                    try
                    {
                        method.invoke(listener, event);
                    }
                    catch (InvocationTargetException e)
                    {
                        System.err.println("Event listener " + method + " failed on " + event.getClass().getName());
                        e.getCause().printStackTrace();
                    }
                    catch (IllegalAccessException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void register(Object listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("listener must not be null");
        }
        synchronized (listeners)
        {
            for (Object known : listeners)
            {
                if (known == listener)
                {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    public void unregister(Object listener)
    {
        synchronized (listeners)
        {
            for (int i = listeners.size() - 1; i >= 0; i--)
            {
                if (listeners.get(i) == listener)
                {
                    listeners.remove(i);
                }
            }
        }
    }

    private static boolean isListenerMethod(Method method)
    {
        if (method.getParameterTypes().length != 1)
        {
            return false;
        }
        for (Annotation annotation : method.getAnnotations())
        {
            Class<?> type = annotation.annotationType();
            if (type == EventListener.class || type.getName().equals(PLUGIN_EVENT_LISTENER))
            {
                return true;
            }
        }
        return false;
    }
}
