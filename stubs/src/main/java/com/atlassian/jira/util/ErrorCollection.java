/* Stand-in of Jira for MiniWiki: errors of a service call, general ones and per field. */
package com.atlassian.jira.util;

import java.util.Collection;

public interface ErrorCollection
{
    void addError(String field, String message);

    void addErrorMessage(String message);

    Collection<String> getErrorMessages();

    boolean hasAnyErrors();
}
