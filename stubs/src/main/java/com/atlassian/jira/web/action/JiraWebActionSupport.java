/* Stand-in of Jira for MiniWiki: the base of webwork1 actions (commands, redirects, errors, i18n). */
package com.atlassian.jira.web.action;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.web.ExecutingHttpRequest;

import javax.servlet.http.HttpServletRequest;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JiraWebActionSupport
{
    public static final String SUCCESS = "success";
    public static final String INPUT = "input";
    public static final String ERROR = "error";
    public static final String NONE = "none";

    /** Kinds of the message shown after an inline redirect. */
    public enum MessageType
    {
        SUCCESS, ERROR, WARNING, INFO
    }

    /** The message each user's next page shows (Jira's flash message), with its kind. */
    private static final Map<ApplicationUser, Map.Entry<MessageType, String>> messages
            = Collections.synchronizedMap(new HashMap<ApplicationUser, Map.Entry<MessageType, String>>());

    private final List<String> errorMessages = new ArrayList<String>();
    private final Map<String, String> errors = new LinkedHashMap<String, String>();
    private String command;
    private String redirectUrl;

    /** Like webwork: runs do<Command>() for a command, else validates and runs doExecute() unless there are errors. */
    public String execute() throws Exception
    {
        if (command != null && command.length() > 0)
        {
            String name = "do" + Character.toUpperCase(command.charAt(0)) + command.substring(1);
            command = null;
            Method method;
            try
            {
                method = getClass().getMethod(name);
            }
            catch (NoSuchMethodException e)
            {
                throw new IllegalArgumentException("No command " + name + " in " + getClass().getName());
            }
            try
            {
                return (String) method.invoke(this);
            }
            catch (InvocationTargetException e)
            {
                if (e.getCause() instanceof Exception)
                {
                    throw (Exception) e.getCause();
                }
                throw e;
            }
        }
        doValidation();
        if (hasAnyErrors())
        {
            return INPUT;
        }
        return doExecute();
    }

    protected void doValidation()
    {
    }

    protected String doExecute() throws Exception
    {
        return SUCCESS;
    }

    public String doDefault() throws Exception
    {
        return INPUT;
    }

    /** The command to run (webwork's CommandDriven), the part after "!" of the action's URL. */
    public void setCommand(String command)
    {
        this.command = command;
    }

    public String getCommand()
    {
        return command;
    }

    /** Redirects to the URL (relative to the context path when it starts with "/"), unless there are errors. */
    public String getRedirect(String url)
    {
        if (hasAnyErrors())
        {
            return ERROR;
        }
        return forceRedirect(url);
    }

    public String forceRedirect(String url)
    {
        redirectUrl = absolute(url);
        return NONE;
    }

    public String returnCompleteWithInlineRedirect(String url)
    {
        return forceRedirect(url);
    }

    /** Redirects, and keeps the message for the user's next page. */
    public String returnCompleteWithInlineRedirectAndMsg(String url, String msg, MessageType type, boolean closeable, String target)
    {
        messages.put(getLoggedInUser(), new AbstractMap.SimpleEntry<MessageType, String>(type, msg));
        return forceRedirect(url);
    }

    /** Stand-in extra: the message handed on for this user with its kind, once; null if none. */
    public static Map.Entry<MessageType, String> takeMessage(ApplicationUser user)
    {
        return messages.remove(user);
    }

    private String absolute(String url)
    {
        if (url != null && url.startsWith("/"))
        {
            HttpServletRequest request = getHttpRequest();
            String contextPath = request != null ? request.getContextPath() : "";
            if (contextPath.length() > 0 && !url.startsWith(contextPath + "/"))
            {
                return contextPath + url;
            }
        }
        return url;
    }

    /** Stand-in extra: where the action asked to redirect to, or null. */
    public String getRedirectUrl()
    {
        return redirectUrl;
    }

    public ApplicationUser getLoggedInUser()
    {
        return ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
    }

    public ApplicationUser getLoggedInApplicationUser()
    {
        return getLoggedInUser();
    }

    public HttpServletRequest getHttpRequest()
    {
        return ExecutingHttpRequest.get();
    }

    public ProjectManager getProjectManager()
    {
        return ComponentAccessor.getProjectManager();
    }

    /** The project the request names by projectKey (or pid), else null. */
    public Project getSelectedProjectObject()
    {
        HttpServletRequest request = getHttpRequest();
        if (request == null)
        {
            return null;
        }
        String key = request.getParameter("projectKey");
        if (key != null && key.length() > 0)
        {
            return getProjectManager().getProjectObjByKey(key);
        }
        String pid = request.getParameter("pid");
        if (pid != null && pid.matches("\\d+"))
        {
            return getProjectManager().getProjectObj(Long.valueOf(pid));
        }
        return null;
    }

    public I18nHelper getI18nHelper()
    {
        return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();
    }

    public String getText(String key)
    {
        return getI18nHelper().getText(key);
    }

    public String getText(String key, Object... arguments)
    {
        return getI18nHelper().getText(key, arguments);
    }

    public String urlEncode(String text)
    {
        try
        {
            return URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public void addErrorMessage(String message)
    {
        errorMessages.add(message);
    }

    public void addError(String field, String message)
    {
        errors.put(field, message);
    }

    public Collection<String> getErrorMessages()
    {
        return errorMessages;
    }

    public boolean hasAnyErrors()
    {
        return !errorMessages.isEmpty() || !errors.isEmpty();
    }
}
