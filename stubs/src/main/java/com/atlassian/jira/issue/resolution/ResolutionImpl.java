package com.atlassian.jira.issue.resolution;

import com.atlassian.jira.standin.AbstractConstant;

/** Stand-in of Jira for MiniWiki: the in-memory resolution. */
public class ResolutionImpl extends AbstractConstant implements Resolution
{
    public ResolutionImpl(String id, String name, String description, Long sequence)
    {
        super(id, name, description, null, sequence);
    }
}
