/* Stand-in of Jira for MiniWiki: a field of issues, system or custom. */
package com.atlassian.jira.issue.fields;

public interface Field
{
    String getId();

    String getName();
}
