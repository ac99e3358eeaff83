/* Stand-in of Jira for MiniWiki: the options of one custom field configuration. */
package com.atlassian.jira.issue.customfields.option;

import java.util.List;

public interface Options extends List<Option>
{
    /** Adds an option with the value, under the parent option (null: top level). */
    Option addOption(Option parent, String value);

    Option getOptionById(Long optionId);
}
