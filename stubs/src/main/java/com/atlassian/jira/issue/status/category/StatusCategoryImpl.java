/*
 * Jira also has a fourth, undefined category ("No Category"), which this class does not define.
 */
package com.atlassian.jira.issue.status.category;

/** Stand-in of Jira for MiniWiki: the three status categories. */
public class StatusCategoryImpl implements StatusCategory
{
    public static final StatusCategory TO_DO = new StatusCategoryImpl(2L, "new", "To Do", "blue-gray");
    public static final StatusCategory IN_PROGRESS = new StatusCategoryImpl(4L, "indeterminate", "In Progress", "yellow");
    public static final StatusCategory COMPLETE = new StatusCategoryImpl(3L, "done", "Done", "green");

    private final Long id;
    private final String key;
    private final String name;
    private final String colorName;

    public StatusCategoryImpl(Long id, String key, String name, String colorName)
    {
        this.id = id;
        this.key = key;
        this.name = name;
        this.colorName = colorName;
    }

    public Long getId() { return id; }
    public String getKey() { return key; }
    public String getName() { return name; }
    public String getColorName() { return colorName; }
}
