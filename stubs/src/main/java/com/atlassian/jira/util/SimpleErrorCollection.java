/* Stand-in of Jira for MiniWiki: the plain ErrorCollection. */
package com.atlassian.jira.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimpleErrorCollection implements ErrorCollection
{
    /**
     * Unlike Jira, which returns field errors from getErrors, these show only in hasAnyErrors and
     * toString.
     */
    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private final List<String> messages = new ArrayList<String>();

    public void addError(String field, String message)
    {
        errors.put(field, message);
    }

    public void addErrorMessage(String message)
    {
        messages.add(message);
    }

    public Collection<String> getErrorMessages()
    {
        return messages;
    }

    public boolean hasAnyErrors()
    {
        return !errors.isEmpty() || !messages.isEmpty();
    }

    @Override
    public String toString()
    {
        return "Errors: " + errors + "\nError Messages: " + messages;
    }
}
