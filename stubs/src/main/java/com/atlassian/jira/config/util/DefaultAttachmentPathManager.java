package com.atlassian.jira.config.util;

import java.io.File;

/** Stand-in of Jira for MiniWiki: the attachment folder, system property miniwiki.attachments or tmpdir/miniwiki-attachments. */
public class DefaultAttachmentPathManager implements AttachmentPathManager
{
    private String customPath;

    public DefaultAttachmentPathManager()
    {
    }

    /**
     * Jira bases the default folder on its home directory, not on a system property or the
     * temporary folder.
     */
    public synchronized String getAttachmentPath()
    {
        String path = customPath;
        if (path == null)
        {
            path = System.getProperty("miniwiki.attachments");
        }
        if (path == null || path.trim().length() == 0)
        {
            path = new File(System.getProperty("java.io.tmpdir"), "miniwiki-attachments").getPath();
        }
        File folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs())
        {
            throw new IllegalStateException("Cannot create the attachment folder " + folder);
        }
        return folder.getAbsolutePath();
    }
}
