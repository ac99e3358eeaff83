/* Stand-in of Jira for MiniWiki: loads the plug-in the way Jira does, from its atlassian-plugin.xml. */
package com.atlassian.jira.standin.host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.DefaultActiveObjects;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.plugin.projectpanel.ProjectTabPanel;
import com.atlassian.jira.plugin.projectpanel.ProjectTabPanelModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.JiraHelper;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.browse.BrowseProjectContext;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.standin.CustomFieldTypes;
import com.atlassian.jira.standin.Seed;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.DefaultPluginAccessor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.event.PluginEventListener;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.plugin.web.Condition;
import com.atlassian.plugin.web.ContextProvider;
import org.springframework.beans.factory.InitializingBean;
import org.w3c.dom.Element;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Path;
import javax.ws.rs.ext.Provider;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Loader
{
    private final String baseUrl;
    private final VelocityRenderer renderer = new VelocityRenderer();
    private PluginDescriptor descriptor;
    private Plugin plugin;
    private String pluginRoot;

    private final Map<String, Element> componentElements = new LinkedHashMap<String, Element>();
    private final Map<String, Object> components = new LinkedHashMap<String, Object>();
    private final Set<String> creating = new HashSet<String>();
    private final Map<Class<?>, Object> helpers = new LinkedHashMap<Class<?>, Object>();
    private final List<Object> modules = new ArrayList<Object>();

    private final Map<String, Element> actions = new LinkedHashMap<String, Element>();
    private final List<RestModule> restModules = new ArrayList<RestModule>();
    private final List<TabPanelModule> tabPanels = new ArrayList<TabPanelModule>();
    private final List<Fragment> webPanels = new ArrayList<Fragment>();
    private final List<Fragment> webItems = new ArrayList<Fragment>();
    private final List<Fragment> webSections = new ArrayList<Fragment>();
    private final Map<SimpleLinkFactory, String> linkFactorySections = new LinkedHashMap<SimpleLinkFactory, String>();

    private Loader(String baseUrl)
    {
        this.baseUrl = baseUrl.replaceAll("/$", "");
    }

    /** Starts the host with the seed (may be null) and loads the plug-in; base URL http://localhost:2990/jira. */
    public static Loader load(File seed)
    {
        return load(seed, "http://localhost:2990/jira");
    }

    public static Loader load(File seed, String baseUrl)
    {
        Loader loader = new Loader(baseUrl);
        loader.start(seed);
        return loader;
    }

    // ------------------------------------------------------------------ loading

    private void start(File seed)
    {
        ComponentAccessor.reset();
        ExecutingHttpRequest.clear();
        ComponentAccessor.getApplicationProperties().setString("jira.baseurl", baseUrl);
        if (seed != null)
        {
            try
            {
                Seed.load(seed);
            }
            catch (java.io.IOException e)
            {
                throw new IllegalStateException("Cannot read the seed " + seed, e);
            }
        }

        descriptor = PluginDescriptor.read();
        pluginRoot = pluginRoot();
        plugin = new InstalledPlugin(descriptor.getKey(), descriptor.getName());
        DefaultPluginAccessor pluginAccessor = new DefaultPluginAccessor();
        pluginAccessor.addPlugin(plugin);
        ComponentAccessor.register(PluginAccessor.class, pluginAccessor);
        ComponentAccessor.register(ActiveObjects.class, new DefaultActiveObjects(descriptor.getKey(),
                DefaultActiveObjects.entityClasses(descriptor.getAoEntities()), true));

        Element root = descriptor.getRoot();
        for (Element component : PluginDescriptor.children(root, "component"))
        {
            componentElements.put(component.getAttribute("key"), component);
        }
        // Creates every declared component eagerly, in descriptor order, with no OSGi service
        // layer as in Jira; each object goes straight into ComponentAccessor under its class and
        // under each interface that the descriptor declares for it.
        for (String key : componentElements.keySet())
        {
            getComponent(key);
        }
        for (Element type : PluginDescriptor.children(root, "customfield-type"))
        {
            ComponentAccessor.getComponent(CustomFieldTypes.class).put(descriptor.getKey() + ":" + type.getAttribute("key"),
                    (CustomFieldType) createModule(type.getAttribute("class")));
        }
        for (Element rest : PluginDescriptor.children(root, "rest"))
        {
            List<String> packages = new ArrayList<String>();
            for (Element pack : PluginDescriptor.children(rest, "package"))
            {
                packages.add(pack.getTextContent().trim());
            }
            List<Object> singletons = new ArrayList<Object>();
            // Finds REST classes by listing the .class files under the plug-in's class path
            // directory (a file: URL), so classes inside a jar are never found, whereas Jira's
            // REST module scans the whole plug-in bundle.
            for (String className : pluginClassNames())
            {
                if (!packages.isEmpty() && packages.stream().noneMatch(pack -> className.startsWith(pack + ".")))
                {
                    continue;
                }
                Class<?> type;
                try
                {
                    type = Class.forName(className, false, PluginDescriptor.classLoader());
                }
                catch (Throwable e)
                {
                    continue;
                }
                if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers()) && Modifier.isPublic(type.getModifiers())
                        && (type.isAnnotationPresent(Path.class) || type.isAnnotationPresent(Provider.class)))
                {
                    singletons.add(createModule(type.getName()));
                }
            }
            String path = rest.getAttribute("path").replaceAll("^/+", "").replaceAll("/+$", "");
            restModules.add(new RestModule(path, rest.getAttribute("version"), singletons));
        }
        for (Element webwork : PluginDescriptor.children(root, "webwork1"))
        {
            for (Element actionsElement : PluginDescriptor.children(webwork, "actions"))
            {
                for (Element action : PluginDescriptor.children(actionsElement, "action"))
                {
                    // Only checks that the action class loads here; runAction builds a new action
                    // object for each call.
                    loadClass(action.getAttribute("name"));
                    actions.put(action.getAttribute("alias"), action);
                }
            }
        }
        for (Element tab : PluginDescriptor.children(root, "project-tabpanel"))
        {
            ProjectTabPanel panel = (ProjectTabPanel) createModule(tab.getAttribute("class"));
            final String completeKey = descriptor.getKey() + ":" + tab.getAttribute("key");
            panel.init(new ProjectTabPanelModuleDescriptor()
            {
                public String getCompleteKey()
                {
                    return completeKey;
                }

                public String getHtml(String resourceName, Map<String, ?> params)
                {
                    Map<String, Object> values = commonValues();
                    values.putAll(params);
                    return renderer.render(PluginDescriptor.velocity(tab, resourceName), values);
                }
            });
            tabPanels.add(new TabPanelModule(completeKey, tab, panel));
        }
        loadFragments(root, "web-panel", webPanels);
        loadFragments(root, "web-item", webItems);
        loadFragments(root, "web-section", webSections);
        for (Element factory : PluginDescriptor.children(root, "simple-link-factory"))
        {
            SimpleLinkFactory linkFactory = (SimpleLinkFactory) createModule(factory.getAttribute("class"));
            String completeKey = descriptor.getKey() + ":" + factory.getAttribute("key");
            SimpleLinkFactoryModuleDescriptor moduleDescriptor = new SimpleLinkFactoryModuleDescriptor(completeKey,
                    factory.getAttribute("section"), weight(factory));
            linkFactory.init(moduleDescriptor);
            linkFactorySections.put(linkFactory, moduleDescriptor.getSection());
        }

        EventPublisher eventPublisher = ComponentAccessor.getComponent(EventPublisher.class);
        for (Object component : components.values())
        {
            if (!(component instanceof InitializingBean) && hasListenerMethods(component.getClass()))
            {
                eventPublisher.register(component);
            }
        }
        // Publishes only PluginEnabledEvent, once, after every module exists; Jira's plug-in
        // system also fires an event for each module it enables.
        eventPublisher.publish(new PluginEnabledEvent(plugin));
    }

    private static boolean hasListenerMethods(Class<?> type)
    {
        for (Method method : type.getMethods())
        {
            if (method.isAnnotationPresent(com.atlassian.event.api.EventListener.class)
                    || method.isAnnotationPresent(PluginEventListener.class))
            {
                return true;
            }
        }
        return false;
    }

    /** The declared component of this key, created (with afterPropertiesSet) on first use. */
    public synchronized Object getComponent(String key)
    {
        Object component = components.get(key);
        if (component != null)
        {
            return component;
        }
        Element element = componentElements.get(key);
        if (element == null)
        {
            return null;
        }
        if (!creating.add(key))
        {
            throw new IllegalStateException("Components depend on each other in a circle: " + creating);
        }
        try
        {
            Class<?> type = loadClass(element.getAttribute("class"));
            component = instantiate(type);
            if (component instanceof InitializingBean)
            {
                ((InitializingBean) component).afterPropertiesSet();
            }
            components.put(key, component);
            modules.add(component);
            register(type, component);
            for (String interfaceName : interfaceNames(element))
            {
                register(loadClass(interfaceName), component);
            }
            return component;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot create component " + key, e);
        }
        finally
        {
            creating.remove(key);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void register(Class type, Object component)
    {
        ComponentAccessor.register(type, component);
    }

    private static List<String> interfaceNames(Element component)
    {
        List<String> names = new ArrayList<String>();
        if (component.getAttribute("interface").length() > 0)
        {
            names.add(component.getAttribute("interface").trim());
        }
        for (Element element : PluginDescriptor.children(component, "interface"))
        {
            names.add(element.getTextContent().trim());
        }
        return names;
    }

    /** Creates an object of the class through its greediest public constructor, injecting each parameter. */
    public Object instantiate(Class<?> type)
    {
        Constructor<?>[] constructors = type.getConstructors();
        if (constructors.length == 0)
        {
            throw new IllegalStateException("No public constructor in " + type.getName());
        }
        // Takes the public constructor with the most parameters and does not check that each
        // parameter can be resolved; a tie goes to whichever comes first from getConstructors,
        // whose order the JVM does not fix. Spring's constructor autowiring, as Jira uses it, also
        // considers which constructors it can satisfy.
        Constructor<?> constructor = constructors[0];
        for (Constructor<?> candidate : constructors)
        {
            if (candidate.getParameterTypes().length > constructor.getParameterTypes().length)
            {
                constructor = candidate;
            }
        }
        Class<?>[] parameterTypes = constructor.getParameterTypes();
        Object[] arguments = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++)
        {
            arguments[i] = resolve(parameterTypes[i]);
        }
        try
        {
            return constructor.newInstance(arguments);
        }
        catch (InvocationTargetException e)
        {
            throw new IllegalStateException("Cannot create " + type.getName(), e.getCause());
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    /** The object injected for a constructor parameter of this type. */
    private Object resolve(Class<?> type)
    {
        for (Map.Entry<String, Element> entry : componentElements.entrySet())
        {
            Element element = entry.getValue();
            if (interfaceNames(element).contains(type.getName()) || element.getAttribute("class").equals(type.getName()))
            {
                return getComponent(entry.getKey());
            }
        }
        for (Map.Entry<String, Element> entry : componentElements.entrySet())
        {
            if (type.isAssignableFrom(loadClass(entry.getValue().getAttribute("class"))))
            {
                return getComponent(entry.getKey());
            }
        }
        if (isPluginClass(type))
        {
            if (type.isInterface() || Modifier.isAbstract(type.getModifiers()))
            {
                throw new IllegalStateException("No component of the plug-in implements " + type.getName());
            }
            synchronized (this)
            {
                Object helper = helpers.get(type);
                if (helper == null)
                {
                    helper = instantiate(type);
                    helpers.put(type, helper);
                    modules.add(helper);
                }
                return helper;
            }
        }
        return ComponentAccessor.getComponent(type);
    }

    private Class<?> loadClass(String name)
    {
        try
        {
            return Class.forName(name.trim(), true, PluginDescriptor.classLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException("No class " + name + " for the plug-in", e);
        }
    }

    /** The class path directory atlassian-plugin.xml comes from. */
    private static String pluginRoot()
    {
        String text = PluginDescriptor.classLoader().getResource(PluginDescriptor.RESOURCE).toString();
        return text.substring(0, text.length() - PluginDescriptor.RESOURCE.length());
    }

    private boolean isPluginClass(Class<?> type)
    {
        if (type.isPrimitive() || type.isArray() || type.getProtectionDomain() == null
                || type.getProtectionDomain().getCodeSource() == null
                || type.getProtectionDomain().getCodeSource().getLocation() == null)
        {
            return false;
        }
        String location = type.getProtectionDomain().getCodeSource().getLocation().toString();
        return location.equals(pluginRoot) || (location + "/").equals(pluginRoot);
    }

    private Object createModule(String className)
    {
        Object module = instantiate(loadClass(className));
        modules.add(module);
        return module;
    }

    /** The names of all classes in the plug-in's class path root. */
    private List<String> pluginClassNames()
    {
        List<String> names = new ArrayList<String>();
        try
        {
            collectClasses(new File(URLDecoder.decode(pluginRoot.substring("file:".length()), "UTF-8")), "", names);
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            throw new IllegalStateException("Cannot list the plug-in's classes in " + pluginRoot, e);
        }
        return names;
    }

    private static void collectClasses(File directory, String prefix, List<String> names)
    {
        File[] files = directory.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                collectClasses(file, prefix + file.getName() + ".", names);
            }
            else if (file.getName().endsWith(".class"))
            {
                names.add(prefix + file.getName().substring(0, file.getName().length() - ".class".length()));
            }
        }
    }

    private void loadFragments(Element root, String tag, List<Fragment> fragments)
    {
        for (Element element : PluginDescriptor.children(root, tag))
        {
            List<Condition> parts = conditions(element);
            ContextProvider contextProvider = null;
            Element provider = PluginDescriptor.child(element, "context-provider");
            if (provider != null)
            {
                contextProvider = (ContextProvider) createModule(provider.getAttribute("class"));
                contextProvider.init(params(provider));
            }
            fragments.add(new Fragment(element, parts.isEmpty() ? null : new Conditions(true, parts, false), contextProvider));
        }
    }

    /** The condition and conditions children of the element. */
    private List<Condition> conditions(Element element)
    {
        List<Condition> parts = new ArrayList<Condition>();
        for (org.w3c.dom.Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            Condition part = node instanceof Element ? conditionElement((Element) node) : null;
            if (part != null)
            {
                parts.add(part);
            }
        }
        return parts;
    }

    private Condition conditionElement(Element element)
    {
        boolean invert = "true".equals(element.getAttribute("invert"));
        if ("condition".equals(element.getTagName()))
        {
            Condition condition = (Condition) createModule(element.getAttribute("class"));
            condition.init(params(element));
            return invert ? new Conditions(true, Collections.singletonList(condition), true) : condition;
        }
        if ("conditions".equals(element.getTagName()))
        {
            return new Conditions(!"OR".equalsIgnoreCase(element.getAttribute("type")), conditions(element), invert);
        }
        return null;
    }

    private static Map<String, String> params(Element element)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (Element param : PluginDescriptor.children(element, "param"))
        {
            String value = param.getAttribute("value");
            params.put(param.getAttribute("name"), value.length() > 0 ? value : param.getTextContent().trim());
        }
        return params;
    }

    private static int weight(Element element)
    {
        String weight = element.getAttribute("weight");
        return weight.matches("-?\\d+") ? Integer.parseInt(weight) : 1000;
    }

    // ------------------------------------------------------------------ what tests and the server use

    public Plugin getPlugin()
    {
        return plugin;
    }

    public String getBaseUrl()
    {
        return baseUrl;
    }

    /** The first created module (component, resource, condition, provider, panel...) that is of this type. */
    public synchronized <T> T getModule(Class<T> type)
    {
        for (Object module : modules)
        {
            if (type.isInstance(module))
            {
                return type.cast(module);
            }
        }
        return null;
    }

    public List<RestModule> getRestModules()
    {
        return restModules;
    }

    public Set<String> getActionAliases()
    {
        return actions.keySet();
    }

    /** The alias of the action as the descriptor writes it (a URL may differ in case), or null. */
    public String actionAlias(String alias)
    {
        for (String known : actions.keySet())
        {
            if (known.equalsIgnoreCase(alias))
            {
                return known;
            }
        }
        return null;
    }

    /** Runs an action in-process as this user (null: anonymous), a GET with these parameters; command may be null. */
    public ActionResult runAction(String userName, String alias, String command, Map<String, String> parameters)
    {
        return runAction(userName, "GET", alias, command, StandinRequest.parameters(parameters));
    }

    public ActionResult runAction(String userName, String method, String alias, String command, Map<String, String[]> parameters)
    {
        String path = "/secure/" + alias + (command != null ? "!" + command : "") + ".jspa";
        HttpServletRequest request = StandinRequest.create(method, baseUrl, path, parameters);
        return asUser(userName, request, r -> runAction(alias, command, r));
    }

    /** Runs an action for the current request (ExecutingHttpRequest and the logged-in user set by the caller). */
    public ActionResult runAction(String alias, String command, HttpServletRequest request)
    {
        String known = actionAlias(alias);
        if (known == null)
        {
            return ActionResult.status(404, "No action " + alias);
        }
        Element element = actions.get(known);
        Class<?> type = loadClass(element.getAttribute("name"));
        if (!supports(type, command, request.getMethod()))
        {
            return ActionResult.status(405, request.getMethod() + " is not allowed for " + alias);
        }
        JiraWebActionSupport action = (JiraWebActionSupport) instantiate(type);
        setParameters(action, request.getParameterMap());
        action.setCommand(command);
        String result;
        try
        {
            result = action.execute();
        }
        catch (IllegalArgumentException e)
        {
            if (e.getMessage() != null && e.getMessage().startsWith("No command "))
            {
                return ActionResult.status(404, e.getMessage());
            }
            throw e;
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Action " + alias + (command != null ? "!" + command : "") + " failed", e);
        }
        if (action.getRedirectUrl() != null)
        {
            return new ActionResult(action, result, action.getRedirectUrl(), null, 302);
        }
        String view = null;
        for (Element viewElement : PluginDescriptor.children(element, "view"))
        {
            if (viewElement.getAttribute("name").equals(result))
            {
                view = viewElement.getTextContent().trim();
            }
        }
        if (view == null)
        {
            if (JiraWebActionSupport.NONE.equals(result))
            {
                return new ActionResult(action, result, null, "", 200);
            }
            return new ActionResult(action, result, null, "No view " + result + " for action " + alias, 500);
        }
        Map<String, Object> values = commonValues();
        values.put("action", action);
        return new ActionResult(action, result, null, withMessage(renderer.render(view, values)), 200);
    }

    /** Jira's flash message: the message an action handed on with its redirect, shown once on the user's next page. */
    private static String withMessage(String html)
    {
        Map.Entry<JiraWebActionSupport.MessageType, String> message = JiraWebActionSupport.takeMessage(
                ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser());
        if (message == null)
        {
            return html;
        }
        int body = html.indexOf("<body>");
        int at = body < 0 ? 0 : body + "<body>".length();
        return html.substring(0, at) + "\n<div class=\"aui-message " + message.getKey().name().toLowerCase() + "\">"
                + escape(message.getValue()) + "</div>" + html.substring(at);
    }

    private static boolean supports(Class<?> type, String command, String method)
    {
        SupportedMethods supported = type.getAnnotation(SupportedMethods.class);
        if (command != null && command.length() > 0)
        {
            try
            {
                Method commandMethod = type.getMethod("do" + Character.toUpperCase(command.charAt(0)) + command.substring(1));
                if (commandMethod.isAnnotationPresent(SupportedMethods.class))
                {
                    supported = commandMethod.getAnnotation(SupportedMethods.class);
                }
            }
            catch (NoSuchMethodException e)
            {
                // the action reports the missing command
            }
        }
        if (supported == null || method == null)
        {
            return true;
        }
        for (RequestMethod allowed : supported.value())
        {
            if (allowed.name().equalsIgnoreCase(method))
            {
                return true;
            }
        }
        return false;
    }

    /** Sets each request parameter through the action's setter of String, String[], boolean, int or long. */
    private static void setParameters(Object action, Map<String, String[]> parameters)
    {
        for (Map.Entry<String, String[]> entry : parameters.entrySet())
        {
            String name = entry.getKey();
            if (name == null || name.length() == 0 || entry.getValue() == null || entry.getValue().length == 0)
            {
                continue;
            }
            for (Method method : action.getClass().getMethods())
            {
                // Webwork1 in Jira converts parameters to many property types; here only setters
                // of String, String[], boolean, int and long receive a value, and the other
                // setters are skipped. For example, count=12 calls setCount(12), but count=1e3 or
                // a number longer than 9 digits leaves an int setter uncalled.
                if (method.getParameterTypes().length != 1 || !isSetterOf(method.getName(), name))
                {
                    continue;
                }
                Object value = convert(method.getParameterTypes()[0], entry.getValue());
                if (value != null)
                {
                    try
                    {
                        method.invoke(action, value);
                    }
                    catch (Exception e)
                    {
                        throw new IllegalStateException("Cannot set " + name + " of " + action.getClass().getName(), e);
                    }
                    break;
                }
            }
        }
    }

    private static boolean isSetterOf(String methodName, String parameter)
    {
        return methodName.equals("set" + Character.toUpperCase(parameter.charAt(0)) + parameter.substring(1))
                || methodName.equals("set" + parameter);
    }

    private static Object convert(Class<?> type, String[] values)
    {
        String value = values[0];
        if (type == String.class)
        {
            return value;
        }
        if (type == String[].class)
        {
            return values;
        }
        if (type == boolean.class || type == Boolean.class)
        {
            return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value);
        }
        if ((type == int.class || type == Integer.class) && value != null && value.trim().matches("-?\\d{1,9}"))
        {
            return Integer.valueOf(value.trim());
        }
        if ((type == long.class || type == Long.class) && value != null && value.trim().matches("-?\\d{1,18}"))
        {
            return Long.valueOf(value.trim());
        }
        return null;
    }

    /** Values every template gets: i18n, req/request, baseurl, the logged-in user. */
    private Map<String, Object> commonValues()
    {
        // Jira's Velocity context holds many more entries; templates here get only these five
        // keys, plus user, project and helper when they come through fragmentContext.
        Map<String, Object> values = new HashMap<String, Object>();
        JiraAuthenticationContext authentication = ComponentAccessor.getJiraAuthenticationContext();
        values.put("i18n", authentication.getI18nHelper());
        HttpServletRequest request = ExecutingHttpRequest.get();
        values.put("req", request);
        values.put("request", request);
        values.put("baseurl", request != null ? request.getContextPath() : pathOf(baseUrl));
        values.put("loggedInUser", authentication.getLoggedInUser());
        return values;
    }

    /** In-process: renders the web panel (module key) for the project as this user (null: anonymous), null if hidden. */
    public String renderWebPanel(String userName, String key, String projectKey)
    {
        for (Fragment panel : webPanels)
        {
            if (panel.element.getAttribute("key").equals(key))
            {
                return asUser(userName, projectRequest(projectKey), r -> renderWebPanel(panel, project(projectKey), r));
            }
        }
        throw new IllegalArgumentException("No web panel " + key);
    }

    private String renderWebPanel(Fragment panel, Project project, HttpServletRequest request)
    {
        Map<String, Object> context = fragmentContext(project, request);
        if (panel.condition != null && !panel.condition.shouldDisplay(context))
        {
            return null;
        }
        Map<String, Object> values = new HashMap<String, Object>(context);
        if (panel.contextProvider != null)
        {
            Map<String, Object> provided = panel.contextProvider.getContextMap(context);
            if (provided != null)
            {
                values.putAll(provided);
            }
        }
        return renderer.render(PluginDescriptor.velocity(panel.element, "view"), values);
    }

    private Map<String, Object> fragmentContext(Project project, HttpServletRequest request)
    {
        Map<String, Object> context = commonValues();
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        context.put("user", user);
        context.put("project", project);
        context.put("helper", new JiraHelper(request, project));
        return context;
    }

    /** In-process: the tab panel (complete or module key) for the project as this user, null when it hides itself. */
    public String renderTabPanel(String userName, String key, String projectKey)
    {
        for (TabPanelModule tab : tabPanels)
        {
            if (tab.completeKey.equals(key) || tab.element.getAttribute("key").equals(key))
            {
                return asUser(userName, projectRequest(projectKey), r ->
                {
                    BrowseProjectContext context = new BrowseProjectContext(
                            ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), project(projectKey));
                    return tab.panel.showPanel(context) ? tab.panel.getHtml(context) : null;
                });
            }
        }
        throw new IllegalArgumentException("No project tab panel " + key);
    }

    /** The menu of web-items (top level: items whose section has no "/"), with their sections and links. */
    public List<MenuItem> menu(Project project, HttpServletRequest request)
    {
        Map<String, Object> context = fragmentContext(project, request);
        List<MenuItem> top = new ArrayList<MenuItem>();
        for (Fragment item : sorted(webItems))
        {
            String section = item.element.getAttribute("section");
            if (!section.contains("/") && item.shows(context))
            {
                MenuItem menuItem = menuItem(item, context, request);
                String location = linkId(item);
                for (Fragment webSection : sorted(webSections))
                {
                    if (webSection.element.getAttribute("location").equals(location) && webSection.shows(context))
                    {
                        MenuItem sectionItem = new MenuItem(webSection.element.getAttribute("key"),
                                label(webSection.element), null);
                        sectionItem.children.addAll(sectionLinks(location + "/" + webSection.element.getAttribute("key"),
                                context, request));
                        menuItem.children.add(sectionItem);
                    }
                }
                menuItem.children.addAll(sectionLinks(location, context, request));
                top.add(menuItem);
            }
        }
        return top;
    }

    /** In-process: the menu as this user (null: anonymous), for the project (may be null). */
    public List<MenuItem> menu(String userName, String projectKey)
    {
        return asUser(userName, projectRequest(projectKey), r -> menu(projectKey == null ? null : project(projectKey), r));
    }

    private List<MenuItem> sectionLinks(String section, Map<String, Object> context, HttpServletRequest request)
    {
        List<MenuItem> links = new ArrayList<MenuItem>();
        for (Fragment item : sorted(webItems))
        {
            if (item.element.getAttribute("section").equals(section) && item.shows(context))
            {
                links.add(menuItem(item, context, request));
            }
        }
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        for (Map.Entry<SimpleLinkFactory, String> factory : linkFactorySections.entrySet())
        {
            if (factory.getValue().equals(section))
            {
                for (SimpleLink link : factory.getKey().getLinks(user, context))
                {
                    links.add(new MenuItem(link.getId(), link.getLabel(), link.getUrl()));
                }
            }
        }
        return links;
    }

    private MenuItem menuItem(Fragment item, Map<String, Object> context, HttpServletRequest request)
    {
        Element link = PluginDescriptor.child(item.element, "link");
        String url = null;
        if (link != null)
        {
            url = renderer.renderText(link.getTextContent().trim(), context);
            if (url.startsWith("/"))
            {
                url = (request != null ? request.getContextPath() : pathOf(baseUrl)) + url;
            }
        }
        return new MenuItem(item.element.getAttribute("key"), label(item.element), url);
    }

    private static String linkId(Fragment item)
    {
        Element link = PluginDescriptor.child(item.element, "link");
        if (link != null && link.getAttribute("linkId").length() > 0)
        {
            return link.getAttribute("linkId");
        }
        return item.element.getAttribute("key");
    }

    private static String label(Element element)
    {
        Element label = PluginDescriptor.child(element, "label");
        if (label != null && label.getAttribute("key").length() > 0)
        {
            return ComponentAccessor.getJiraAuthenticationContext().getI18nHelper().getText(label.getAttribute("key"));
        }
        if (label != null && label.getTextContent().trim().length() > 0)
        {
            return label.getTextContent().trim();
        }
        return element.getAttribute("name");
    }

    private static List<Fragment> sorted(List<Fragment> fragments)
    {
        List<Fragment> result = new ArrayList<Fragment>(fragments);
        result.sort(Comparator.comparingInt(f -> weight(f.element)));
        return result;
    }

    /** The project page: the menu, the shown tab panels (the selected one rendered) and the shown web panels. */
    public String renderProjectPage(Project project, String selectedTab, HttpServletRequest request)
    {
        ComponentAccessor.getComponent(com.atlassian.jira.user.UserProjectHistoryManager.class).addProjectToHistory(
                ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), project);
        StringBuilder page = new StringBuilder();
        // Jira renders this page through its decorators and templates; here a bare HTML page is
        // assembled by hand and holds only the menu, the tabs, the selected tab's HTML and the web
        // panels that are shown.
        page.append("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(escape(project.getName())).append("</title></head><body>\n");
        page.append("<nav id=\"menu\">\n");
        appendMenu(page, menu(project, request));
        page.append("</nav>\n<h1>").append(escape(project.getName())).append(" (").append(escape(project.getKey()))
                .append(")</h1>\n");
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        BrowseProjectContext browseContext = new BrowseProjectContext(user, project);
        List<TabPanelModule> shown = new ArrayList<TabPanelModule>();
        for (TabPanelModule tab : tabPanels)
        {
            if (tab.panel.showPanel(browseContext))
            {
                shown.add(tab);
            }
        }
        TabPanelModule selected = null;
        for (TabPanelModule tab : shown)
        {
            if (tab.completeKey.equals(selectedTab) || selected == null)
            {
                selected = tab;
            }
        }
        page.append("<ul id=\"tabs\">\n");
        for (TabPanelModule tab : shown)
        {
            page.append("<li><a href=\"").append(escape(request.getContextPath())).append("/browse/")
                    .append(escape(project.getKey())).append("?selectedTab=").append(escape(tab.completeKey)).append("\">")
                    .append(escape(label(tab.element))).append("</a></li>\n");
        }
        page.append("</ul>\n");
        if (selected != null)
        {
            page.append("<div id=\"tab-panel\" data-key=\"").append(escape(selected.completeKey)).append("\">\n")
                    .append(selected.panel.getHtml(browseContext)).append("\n</div>\n");
        }
        for (Fragment panel : sorted(webPanels))
        {
            String html = renderWebPanel(panel, project, request);
            if (html != null)
            {
                page.append("<section class=\"web-panel\" data-key=\"").append(escape(panel.element.getAttribute("key")))
                        .append("\" data-location=\"").append(escape(panel.element.getAttribute("location")))
                        .append("\">\n<h2>").append(escape(label(panel.element))).append("</h2>\n")
                        .append(html).append("\n</section>\n");
            }
        }
        page.append("</body></html>\n");
        return withMessage(page.toString());
    }

    private static void appendMenu(StringBuilder page, List<MenuItem> items)
    {
        if (items.isEmpty())
        {
            return;
        }
        page.append("<ul>\n");
        for (MenuItem item : items)
        {
            page.append("<li data-key=\"").append(escape(item.key)).append("\">");
            if (item.url != null)
            {
                page.append("<a href=\"").append(escape(item.url)).append("\">").append(escape(item.label)).append("</a>");
            }
            else
            {
                page.append(escape(item.label));
            }
            page.append('\n');
            appendMenu(page, item.children);
            page.append("</li>\n");
        }
        page.append("</ul>\n");
    }

    /** In-process: the project page as this user (null: anonymous). */
    public String renderProjectPage(String userName, String projectKey, String selectedTab)
    {
        return asUser(userName, projectRequest(projectKey), r -> renderProjectPage(project(projectKey), selectedTab, r));
    }

    /** The path part of a URL. */
    private static String pathOf(String url)
    {
        String path = java.net.URI.create(url).getPath();
        return path == null ? "" : path.replaceAll("/$", "");
    }

    static String escape(String text)
    {
        if (text == null)
        {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Project project(String projectKey)
    {
        Project project = ComponentAccessor.getProjectManager().getProjectObjByKey(projectKey);
        if (project == null)
        {
            throw new IllegalArgumentException("No project " + projectKey);
        }
        return project;
    }

    private HttpServletRequest projectRequest(String projectKey)
    {
        Map<String, String> parameters = new HashMap<String, String>();
        if (projectKey != null)
        {
            parameters.put("projectKey", projectKey);
        }
        return StandinRequest.create("GET", baseUrl, "/browse/" + (projectKey == null ? "" : projectKey),
                StandinRequest.parameters(parameters));
    }

    /** Runs the work with the user logged in and the request executing, then forgets both. */
    private <T> T asUser(String userName, HttpServletRequest request, java.util.function.Function<HttpServletRequest, T> work)
    {
        ApplicationUser user = null;
        if (userName != null)
        {
            user = ComponentAccessor.getUserManager().getUserByName(userName);
            if (user == null)
            {
                throw new IllegalArgumentException("No user " + userName);
            }
        }
        JiraAuthenticationContext authentication = ComponentAccessor.getJiraAuthenticationContext();
        ApplicationUser previousUser = authentication.getLoggedInUser();
        HttpServletRequest previousRequest = ExecutingHttpRequest.get();
        javax.servlet.http.HttpServletResponse previousResponse = ExecutingHttpRequest.getResponse();
        // Sets the user directly rather than taking it from a session as Jira does, then restores
        // the previous user and request in the finally block, so a call nested inside another
        // asUser leaves the outer state intact.
        authentication.setLoggedInUser(user);
        ExecutingHttpRequest.set(request, null);
        try
        {
            return work.apply(request);
        }
        finally
        {
            authentication.setLoggedInUser(previousUser);
            if (previousRequest != null)
            {
                ExecutingHttpRequest.set(previousRequest, previousResponse);
            }
            else
            {
                ExecutingHttpRequest.clear();
            }
        }
    }

    // ------------------------------------------------------------------ module records

    /** What running an action gave: the result, then a redirect or the rendered view. */
    public static class ActionResult
    {
        private final JiraWebActionSupport action;
        private final String result;
        private final String redirect;
        private final String output;
        private final int status;

        ActionResult(JiraWebActionSupport action, String result, String redirect, String output, int status)
        {
            this.action = action;
            this.result = result;
            this.redirect = redirect;
            this.output = output;
            this.status = status;
        }

        static ActionResult status(int status, String message)
        {
            return new ActionResult(null, null, null, message, status);
        }

        public JiraWebActionSupport getAction() { return action; }
        public String getResult() { return result; }
        /** The URL the action redirected to, or null. */
        public String getRedirect() { return redirect; }
        /** The rendered view (or the error message when the status is not 200), null on a redirect. */
        public String getOutput() { return output; }
        /** 200, 302 (redirect), 404 (no such action or command), 405 (method not supported), 500 (no view). */
        public int getStatus() { return status; }
    }

    /** A rest module: its path (no slashes), version and resource/provider singletons. */
    public static class RestModule
    {
        private final String path;
        private final String version;
        private final List<Object> singletons;

        RestModule(String path, String version, List<Object> singletons)
        {
            this.path = path;
            this.version = version;
            this.singletons = singletons;
        }

        public String getPath() { return path; }
        public String getVersion() { return version; }
        public List<Object> getSingletons() { return singletons; }
    }

    /** An entry of the menu: a web-item, a web-section or a link of a link factory. */
    public static class MenuItem
    {
        private final String key;
        private final String label;
        private final String url;
        private final List<MenuItem> children = new ArrayList<MenuItem>();

        MenuItem(String key, String label, String url)
        {
            this.key = key;
            this.label = label;
            this.url = url;
        }

        public String getLabel() { return label; }
        /** The link, null for a section. */
        public String getUrl() { return url; }
    }

    private static class TabPanelModule
    {
        final String completeKey;
        final Element element;
        final ProjectTabPanel panel;

        TabPanelModule(String completeKey, Element element, ProjectTabPanel panel)
        {
            this.completeKey = completeKey;
            this.element = element;
            this.panel = panel;
        }
    }

    /** A web-panel, web-item or web-section with its conditions and context provider. */
    private static class Fragment
    {
        final Element element;
        final Condition condition;
        final ContextProvider contextProvider;

        Fragment(Element element, Condition condition, ContextProvider contextProvider)
        {
            this.element = element;
            this.condition = condition;
            this.contextProvider = contextProvider;
        }

        boolean shows(Map<String, Object> context)
        {
            return condition == null || condition.shouldDisplay(context);
        }
    }

    /** Conditions joined by AND or OR, maybe inverted. */
    private static class Conditions implements Condition
    {
        private final boolean and;
        private final List<Condition> parts;
        private final boolean invert;

        Conditions(boolean and, List<Condition> parts, boolean invert)
        {
            this.and = and;
            this.parts = parts;
            this.invert = invert;
        }

        public void init(Map<String, String> params)
        {
        }

        public boolean shouldDisplay(Map<String, Object> context)
        {
            for (Condition part : parts)
            {
                if (part.shouldDisplay(context) != and)
                {
                    return invert == and;
                }
            }
            return invert != and;
        }
    }

    /** The plug-in as installed. */
    private static class InstalledPlugin implements Plugin
    {
        private final String key;
        private final String name;

        InstalledPlugin(String key, String name)
        {
            this.key = key;
            this.name = name;
        }

        public String getKey() { return key; }
        public String getName() { return name; }

        @Override
        public String toString()
        {
            return key;
        }
    }
}
