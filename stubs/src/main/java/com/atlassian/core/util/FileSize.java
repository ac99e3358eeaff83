package com.atlassian.core.util;

/* Stand-in of Jira for MiniWiki: formats a number of bytes for people (e.g. "12 kB", "1.5 MB"). */
public class FileSize
{
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    public FileSize()
    {
    }

    public static String format(Long size)
    {
        return size == null ? "" : format(size.longValue());
    }

    public static String format(long size)
    {
        if (size < KB)
        {
            return size + " B";
        }
        if (size < MB)
        {
            return Math.round((double) size / KB) + " kB";
        }
        if (size < GB)
        {
            return oneDecimal((double) size / MB) + " MB";
        }
        return oneDecimal((double) size / GB) + " GB";
    }

    private static String oneDecimal(double value)
    {
        long tenths = Math.round(value * 10);
        return tenths % 10 == 0 ? String.valueOf(tenths / 10) : (tenths / 10) + "." + (tenths % 10);
    }
}
