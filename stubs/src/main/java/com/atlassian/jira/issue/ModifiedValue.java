package com.atlassian.jira.issue;

/* Stand-in of Jira for MiniWiki: old and new value of a changed issue field. */
public class ModifiedValue
{
    private final Object oldValue;
    private final Object newValue;

    public ModifiedValue(Object oldValue, Object newValue)
    {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }
}
