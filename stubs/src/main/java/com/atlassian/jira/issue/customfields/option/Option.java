/* Stand-in of Jira for MiniWiki: an option of a select-like custom field. */
package com.atlassian.jira.issue.customfields.option;

import java.util.List;

public interface Option
{
    Long getOptionId();

    Long getSequence();

    String getValue();

    List<Option> getChildOptions();
}
