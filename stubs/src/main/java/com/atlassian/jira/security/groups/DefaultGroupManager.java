package com.atlassian.jira.security.groups;

import com.atlassian.jira.user.ApplicationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stand-in of Jira for MiniWiki: groups (by name) holding lower-case user names, in memory. */
public class DefaultGroupManager implements GroupManager
{
    private final Map<String, Set<String>> groups = new LinkedHashMap<String, Set<String>>();

    /** Stand-in extra. */
    public synchronized void addGroup(String group)
    {
        if (!groups.containsKey(group))
        {
            groups.put(group, new LinkedHashSet<String>());
        }
    }

    /** Stand-in extra: the group is created when missing. */
    public synchronized void addUserToGroup(String user, String group)
    {
        addGroup(group);
        groups.get(group).add(user.toLowerCase());
    }

    public synchronized boolean isUserInGroup(ApplicationUser user, String groupName)
    {
        // Group names must match exactly here, while user names ignore case; Jira, through Crowd,
        // matches group names without regard to case as well.
        Set<String> members = groups.get(groupName);
        return user != null && members != null && members.contains(user.getName().toLowerCase());
    }

    public synchronized Collection<String> getGroupNamesForUser(ApplicationUser user)
    {
        List<String> names = new ArrayList<String>();
        if (user != null)
        {
            for (Map.Entry<String, Set<String>> group : groups.entrySet())
            {
                if (group.getValue().contains(user.getName().toLowerCase()))
                {
                    names.add(group.getKey());
                }
            }
        }
        return names;
    }
}
