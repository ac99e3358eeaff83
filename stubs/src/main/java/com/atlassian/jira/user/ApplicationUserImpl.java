/*
 * An in-memory user that serves as its own directory user with the directory id fixed at 1,
 * whereas Jira's wraps a directory user and takes its id.
 */
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;

/** Stand-in of Jira for MiniWiki: the in-memory user kept by DefaultUserManager. */
public class ApplicationUserImpl implements ApplicationUser, User
{
    private final Long id;
    private final String key;
    private final String name;
    private String displayName;
    private String emailAddress;
    private boolean active = true;

    public ApplicationUserImpl(Long id, String key, String name, String displayName, String emailAddress)
    {
        this.id = id;
        this.key = key;
        this.name = name;
        this.displayName = displayName != null ? displayName : name;
        this.emailAddress = emailAddress;
    }

    public String getKey() { return key; }
    public String getName() { return name; }
    public String getUsername() { return name; }
    public String getDisplayName() { return displayName; }
    public String getEmailAddress() { return emailAddress; }
    public Long getId() { return id; }
    public boolean isActive() { return active; }
    public long getDirectoryId() { return 1L; }
    public User getDirectoryUser() { return this; }

    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
    public void setActive(boolean active) { this.active = active; }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ApplicationUser && key.equals(((ApplicationUser) o).getKey());
    }

    @Override
    public int hashCode()
    {
        return key.hashCode();
    }

    @Override
    public String toString()
    {
        return name + "(" + key + ")";
    }
}
