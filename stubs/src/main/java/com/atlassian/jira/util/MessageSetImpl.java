/* Stand-in of Jira for MiniWiki: the plain MessageSet. */
package com.atlassian.jira.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class MessageSetImpl implements MessageSet
{
    private final Set<String> errors = new LinkedHashSet<String>();
    private final Set<String> warnings = new LinkedHashSet<String>();

    public boolean hasAnyMessages()
    {
        return hasAnyErrors() || hasAnyWarnings();
    }

    public boolean hasAnyErrors()
    {
        return !errors.isEmpty();
    }

    public boolean hasAnyWarnings()
    {
        return !warnings.isEmpty();
    }

    public Set<String> getErrorMessages()
    {
        return errors;
    }

    public Set<String> getWarningMessages()
    {
        return warnings;
    }

    public void addErrorMessage(String message)
    {
        errors.add(message);
    }

    @Override
    public String toString()
    {
        return "errors=" + errors + ", warnings=" + warnings;
    }
}
