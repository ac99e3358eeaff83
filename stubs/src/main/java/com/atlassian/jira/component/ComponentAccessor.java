/*
 * Holds one instance per requested type in a static map. Registered instances win, a missing one
 * is built once by reflection and cached, and reset clears the map.
 */
package com.atlassian.jira.component;

import com.atlassian.jira.avatar.AvatarManager;
import com.atlassian.jira.avatar.AvatarService;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.config.util.AttachmentPathManager;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.fields.FieldManager;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.permission.PermissionSchemeManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.user.preferences.UserPreferencesManager;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jira.user.util.UserUtil;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.webresource.WebResourceUrlProvider;

import java.util.HashMap;
import java.util.Map;

/** Stand-in of Jira for MiniWiki: the registry of the host's components. */
public class ComponentAccessor
{
    private static final Map<Class<?>, Object> components = new HashMap<Class<?>, Object>();

    public static synchronized <T> void register(Class<T> type, T component)
    {
        components.put(type, component);
    }

    /** Forgets every component, so that the next use starts the host anew. */
    public static synchronized void reset()
    {
        components.clear();
    }

    public static synchronized boolean isCreated(Class<?> type)
    {
        return components.containsKey(type);
    }

    public static synchronized <T> T getComponent(Class<T> type)
    {
        Object component = components.get(type);
        if (component == null)
        {
            try
            {
                Class<?> impl = type;
                if (type.isInterface() || java.lang.reflect.Modifier.isAbstract(type.getModifiers()))
                {
                    // For an interface or abstract type, the class named Default plus its simple
                    // name in the same package is built with its no-argument constructor, whereas
                    // Jira takes components from its running container instead of creating them.
                    impl = Class.forName(type.getPackage().getName() + ".Default" + type.getSimpleName());
                }
                component = impl.getConstructor().newInstance();
            }
            catch (Exception e)
            {
                throw new IllegalStateException("No component of type " + type.getName(), e);
            }
            if (components.containsKey(type))
            {
                return type.cast(components.get(type));
            }
            components.put(type, component);
        }
        return type.cast(component);
    }

    public static <T> T getOSGiComponentInstanceOfType(Class<T> type)
    {
        // Delegates to the same map, unlike Jira, which looks this up among OSGi services.
        return getComponent(type);
    }

    public static ApplicationProperties getApplicationProperties() { return getComponent(ApplicationProperties.class); }
    public static AttachmentManager getAttachmentManager() { return getComponent(AttachmentManager.class); }
    public static AttachmentPathManager getAttachmentPathManager() { return getComponent(AttachmentPathManager.class); }
    public static AvatarManager getAvatarManager() { return getComponent(AvatarManager.class); }
    public static AvatarService getAvatarService() { return getComponent(AvatarService.class); }
    public static CommentManager getCommentManager() { return getComponent(CommentManager.class); }
    public static ConstantsManager getConstantsManager() { return getComponent(ConstantsManager.class); }
    public static CustomFieldManager getCustomFieldManager() { return getComponent(CustomFieldManager.class); }
    public static FieldConfigSchemeManager getFieldConfigSchemeManager() { return getComponent(FieldConfigSchemeManager.class); }
    public static FieldLayoutManager getFieldLayoutManager() { return getComponent(FieldLayoutManager.class); }
    public static FieldManager getFieldManager() { return getComponent(FieldManager.class); }
    public static FieldScreenManager getFieldScreenManager() { return getComponent(FieldScreenManager.class); }
    public static GlobalPermissionManager getGlobalPermissionManager() { return getComponent(GlobalPermissionManager.class); }
    public static GroupManager getGroupManager() { return getComponent(GroupManager.class); }
    public static I18nHelper.BeanFactory getI18nHelperFactory() { return getComponent(I18nHelper.BeanFactory.class); }
    public static IssueManager getIssueManager() { return getComponent(IssueManager.class); }
    public static IssueService getIssueService() { return getComponent(IssueService.class); }
    public static IssueTypeSchemeManager getIssueTypeSchemeManager() { return getComponent(IssueTypeSchemeManager.class); }
    public static IssueTypeScreenSchemeManager getIssueTypeScreenSchemeManager() { return getComponent(IssueTypeScreenSchemeManager.class); }
    public static JiraAuthenticationContext getJiraAuthenticationContext() { return getComponent(JiraAuthenticationContext.class); }
    public static LocaleManager getLocaleManager() { return getComponent(LocaleManager.class); }
    public static PermissionManager getPermissionManager() { return getComponent(PermissionManager.class); }
    public static PermissionSchemeManager getPermissionSchemeManager() { return getComponent(PermissionSchemeManager.class); }
    public static PluginAccessor getPluginAccessor() { return getComponent(PluginAccessor.class); }
    public static ProjectComponentManager getProjectComponentManager() { return getComponent(ProjectComponentManager.class); }
    public static ProjectManager getProjectManager() { return getComponent(ProjectManager.class); }
    public static RendererManager getRendererManager() { return getComponent(RendererManager.class); }
    public static UserManager getUserManager() { return getComponent(UserManager.class); }
    public static UserPreferencesManager getUserPreferencesManager() { return getComponent(UserPreferencesManager.class); }
    public static UserUtil getUserUtil() { return getComponent(UserUtil.class); }
    public static VersionManager getVersionManager() { return getComponent(VersionManager.class); }
    public static WebResourceUrlProvider getWebResourceUrlProvider() { return getComponent(WebResourceUrlProvider.class); }
    public static WorkflowManager getWorkflowManager() { return getComponent(WorkflowManager.class); }
}
