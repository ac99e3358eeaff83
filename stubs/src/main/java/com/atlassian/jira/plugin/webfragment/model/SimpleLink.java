/* Stand-in of Jira for MiniWiki: a link a link factory gives for a menu. */
package com.atlassian.jira.plugin.webfragment.model;

public interface SimpleLink
{
    String getId();

    String getLabel();

    String getTitle();

    String getIconUrl();

    String getStyleClass();

    String getUrl();

    String getAccessKey();
}
