package com.atlassian.jira.avatar;

/* Stand-in of Jira for MiniWiki: an avatar image of a project, user or issue type. */
public interface Avatar
{
    /* What an avatar belongs to. */
    enum Type
    {
        PROJECT("project"), USER("user"), ISSUETYPE("issuetype");

        private final String name;

        Type(String name)
        {
            this.name = name;
        }

        public String getName()
        {
            return name;
        }
    }

    Long getId();

    /** The owner (project id, user key, ...); null for a system avatar. */
    String getOwner();

    String getFileName();

    String getContentType();

    boolean isSystemAvatar();
}
