/* Stand-in of Jira for MiniWiki: a plain SimpleLink. */
package com.atlassian.jira.plugin.webfragment.model;

public class SimpleLinkImpl implements SimpleLink
{
    private final String id;
    private final String label;
    private final String title;
    private final String iconUrl;
    private final String styleClass;
    private final String url;
    private final String accessKey;

    public SimpleLinkImpl(String id, String label, String title, String iconUrl, String styleClass, String url, String accessKey)
    {
        this.id = id;
        this.label = label;
        this.title = title;
        this.iconUrl = iconUrl;
        this.styleClass = styleClass;
        this.url = url;
        this.accessKey = accessKey;
    }

    public String getId() { return id; }
    public String getLabel() { return label; }
    public String getTitle() { return title; }
    public String getIconUrl() { return iconUrl; }
    public String getStyleClass() { return styleClass; }
    public String getUrl() { return url; }
    public String getAccessKey() { return accessKey; }
}
