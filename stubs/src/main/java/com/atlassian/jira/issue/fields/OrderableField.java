/* Stand-in of Jira for MiniWiki: a field that can be placed on screens and in field layouts. */
package com.atlassian.jira.issue.fields;

public interface OrderableField extends Field
{
}
