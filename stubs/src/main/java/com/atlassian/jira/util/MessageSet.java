/* Stand-in of Jira for MiniWiki: a set of error and warning messages (e.g. from query validation). */
package com.atlassian.jira.util;

import java.util.Set;

public interface MessageSet
{
    boolean hasAnyMessages();

    boolean hasAnyErrors();

    boolean hasAnyWarnings();

    Set<String> getErrorMessages();

    Set<String> getWarningMessages();

    void addErrorMessage(String message);
}
