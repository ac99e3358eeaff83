/* Stand-in of Jira for MiniWiki: a context provider given the user and the JiraHelper of the fragment's context. */
package com.atlassian.jira.plugin.webfragment.contextproviders;

import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.web.ContextProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractJiraContextProvider implements ContextProvider
{
    public void init(Map<String, String> params) throws PluginParseException
    {
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getContextMap(Map<String, Object> context)
    {
        Map<String, Object> result = new HashMap<String, Object>(context);
        Map<String, Object> own = getContextMap((ApplicationUser) context.get("user"), (JiraHelper) context.get("helper"));
        if (own != null)
        {
            result.putAll(own);
        }
        return result;
    }

    public abstract Map getContextMap(ApplicationUser user, JiraHelper jiraHelper);
}
