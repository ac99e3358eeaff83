package com.atlassian.jira.web.bean;

/** Stand-in of Jira for MiniWiki: which page of a search result (start index and maximum count, -1 = all). */
public class PagerFilter
{
    private int start;
    private int max;

    public PagerFilter(int start, int max)
    {
        this.start = start;
        this.max = max;
    }

    public static PagerFilter getUnlimitedFilter()
    {
        return new PagerFilter(0, -1);
    }

    public int getStart() { return start; }
    public void setStart(int start) { this.start = start; }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = max; }
}
