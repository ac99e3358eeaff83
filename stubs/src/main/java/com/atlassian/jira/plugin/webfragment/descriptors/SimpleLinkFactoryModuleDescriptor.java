/* Stand-in of Jira for MiniWiki: the simple-link-factory module of a plug-in. */
package com.atlassian.jira.plugin.webfragment.descriptors;

public class SimpleLinkFactoryModuleDescriptor
{
    private final String completeKey;
    private final String section;
    private final int weight;

    public SimpleLinkFactoryModuleDescriptor(String completeKey, String section, int weight)
    {
        this.completeKey = completeKey;
        this.section = section;
        this.weight = weight;
    }

    public String getCompleteKey()
    {
        return completeKey;
    }

    /** The menu section the links go into. */
    public String getSection()
    {
        return section;
    }

    public int getWeight()
    {
        return weight;
    }
}
