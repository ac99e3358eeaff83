package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUserImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: the users, with their passwords, in memory. */
public class DefaultUserManager implements UserManager
{
    /**
     * Users are kept only in these in-memory maps, unlike Jira, which looks them up in its
     * configured user directories.
     */
    private final Map<String, ApplicationUserImpl> byLowerName = new LinkedHashMap<String, ApplicationUserImpl>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private long nextId = 10000;

    /** Stand-in extra: adds a user (key = lower-case name); returns the existing one if the name is taken. */
    public synchronized ApplicationUser addUser(String name, String displayName, String email, String password)
    {
        String lower = name.toLowerCase();
        ApplicationUserImpl user = byLowerName.get(lower);
        if (user == null)
        {
            user = new ApplicationUserImpl(nextId++, lower, name, displayName, email);
            byLowerName.put(lower, user);
        }
        if (password != null)
        {
            passwords.put(lower, password);
        }
        return user;
    }

    /** Stand-in extra: true when the user exists, is active and the password is the one stored. */
    public synchronized boolean checkPassword(String name, String password)
    {
        if (name == null || password == null)
        {
            return false;
        }
        ApplicationUserImpl user = byLowerName.get(name.toLowerCase());
        return user != null && user.isActive() && password.equals(passwords.get(name.toLowerCase()));
    }

    public synchronized ApplicationUser getUserByName(String userName)
    {
        return userName == null ? null : byLowerName.get(userName.toLowerCase());
    }

    public synchronized ApplicationUser getUserByKey(String userKey)
    {
        if (userKey == null)
        {
            return null;
        }
        for (ApplicationUserImpl user : byLowerName.values())
        {
            if (user.getKey().equals(userKey))
            {
                return user;
            }
        }
        return null;
    }

    public synchronized Collection<ApplicationUser> getAllUsers()
    {
        return new ArrayList<ApplicationUser>(byLowerName.values());
    }

    public Collection<ApplicationUser> getAllApplicationUsers()
    {
        return getAllUsers();
    }
}
