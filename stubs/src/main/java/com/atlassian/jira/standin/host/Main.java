/* Stand-in of Jira for MiniWiki: the host program serving the plug-in on localhost. */
package com.atlassian.jira.standin.host;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.standin.Seed;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.DefaultUserManager;
import com.atlassian.jira.web.ExecutingHttpRequest;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;
import org.codehaus.jackson.jaxrs.JacksonJaxbJsonProvider;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.EnumSet;

public class Main
{
    public static final String CONTEXT_PATH = "/jira";

    public static void main(String[] args) throws Exception
    {
        File seed = args.length > 0 && args[0].length() > 0 ? new File(args[0]) : null;
        int port = args.length > 1 ? Integer.parseInt(args[1]) : defaultPort();
        Server server = start(seed, port);
        System.out.println("MiniWiki on Jira stand-in: http://localhost:" + port + CONTEXT_PATH + "/");
        server.join();
    }

    private static int defaultPort()
    {
        String port = System.getProperty("miniwiki.port");
        if (port == null)
        {
            port = System.getenv("MINIWIKI_PORT");
        }
        return port != null ? Integer.parseInt(port) : 2990;
    }

    /** Loads the plug-in with the seed and starts serving on localhost:port (0: any free port). */
    public static Server start(File seed, int port) throws Exception
    {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        connector.open();
        port = connector.getLocalPort();
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.setContextPath(CONTEXT_PATH);
        server.setHandler(context);
        Loader loader = Loader.load(seed, "http://localhost:" + port + CONTEXT_PATH);
        serve(context, loader);
        server.start();
        applySeedParentsLater();
        return server;
    }

    /** Sets the seed's parent folders once the plug-in has installed their custom field (checks each second for 2 minutes). */
    private static void applySeedParentsLater()
    {
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                for (int i = 0; i < 120; i++)
                {
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    if (!ComponentAccessor.getCustomFieldManager().getCustomFieldObjectsByName(Seed.PARENT_FIELD).isEmpty())
                    {
                        Seed.applyPendingParents();
                        return;
                    }
                }
            }
        }, "seed-parents");
        thread.setDaemon(true);
        thread.start();
    }

    /** Adds the auth filter and the servlets for the loaded plug-in to the context. */
    public static void serve(ServletContextHandler context, Loader loader)
    {
        context.addFilter(new FilterHolder(new AuthenticationFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        for (Loader.RestModule module : loader.getRestModules())
        {
            DefaultResourceConfig config = new DefaultResourceConfig();
            config.getSingletons().addAll(module.getSingletons());
            config.getSingletons().add(new JacksonJaxbJsonProvider());
            config.getContainerResponseFilters().add(new JsonByDefault());
            ServletHolder holder = new ServletHolder(new ServletContainer(config));
            context.addServlet(holder, "/rest/" + module.getPath() + "/" + module.getVersion() + "/*");
            context.addServlet(holder, "/rest/" + module.getPath() + "/latest/*");
        }
        context.addServlet(new ServletHolder(new HttpServlet()
        {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
            {
                action(loader, request, response);
            }
        }), "*.jspa");
        ServletHolder projectPage = new ServletHolder(new HttpServlet()
        {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
            {
                projectPage(loader, request, response);
            }
        });
        context.addServlet(projectPage, "/browse/*");
        context.addServlet(projectPage, "/projects/*");
        context.addServlet(new ServletHolder(new HttpServlet()
        {
            @Override
            protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
            {
                login(request, response);
            }
        }), "/login.jsp");
        context.addServlet(new ServletHolder(new HttpServlet()
        {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
            {
                home(loader, request, response);
            }
        }), "/");
    }

    /** As Jira's REST: an entity of a method naming no media type (not text, bytes or a stream) is written as JSON. */
    public static class JsonByDefault implements com.sun.jersey.spi.container.ContainerResponseFilter
    {
        public com.sun.jersey.spi.container.ContainerResponse filter(com.sun.jersey.spi.container.ContainerRequest request,
                com.sun.jersey.spi.container.ContainerResponse response)
        {
            Object entity = response.getEntity();
            if (entity != null && response.getHttpHeaders().getFirst("Content-Type") == null && !(entity instanceof String
                    || entity instanceof byte[] || entity instanceof java.io.InputStream || entity instanceof File
                    || entity instanceof javax.ws.rs.core.StreamingOutput))
            {
                response.getHttpHeaders().putSingle("Content-Type", javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE);
            }
            return response;
        }
    }

    /** Logs in the user of the request's basic auth (or os_username/os_password) and marks the request executing. */
    public static class AuthenticationFilter implements Filter
    {
        public void init(FilterConfig config)
        {
        }

        public void destroy()
        {
        }

        public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
                throws IOException, ServletException
        {
            HttpServletRequest request = (HttpServletRequest) servletRequest;
            HttpServletResponse response = (HttpServletResponse) servletResponse;
            if (request.getCharacterEncoding() == null)
            {
                request.setCharacterEncoding("UTF-8");
            }
            String name = null;
            String password = null;
            String header = request.getHeader("Authorization");
            if (header != null && header.regionMatches(true, 0, "Basic ", 0, 6))
            {
                String decoded;
                try
                {
                    decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
                }
                catch (IllegalArgumentException e)
                {
                    decoded = "";
                }
                int colon = decoded.indexOf(':');
                name = colon < 0 ? decoded : decoded.substring(0, colon);
                password = colon < 0 ? "" : decoded.substring(colon + 1);
            }
            else if (request.getParameter("os_username") != null)
            {
                name = request.getParameter("os_username");
                password = request.getParameter("os_password");
            }
            ApplicationUser user = null;
            if (name != null)
            {
                DefaultUserManager users = (DefaultUserManager) ComponentAccessor.getUserManager();
                if (!users.checkPassword(name, password == null ? "" : password))
                {
                    challenge(response);
                    return;
                }
                user = users.getUserByName(name);
            }
            JiraAuthenticationContext authentication = ComponentAccessor.getJiraAuthenticationContext();
            authentication.setLoggedInUser(user);
            ExecutingHttpRequest.set(request, response);
            try
            {
                chain.doFilter(request, response);
            }
            finally
            {
                authentication.setLoggedInUser(null);
                ExecutingHttpRequest.clear();
            }
        }
    }

    static void challenge(HttpServletResponse response) throws IOException
    {
        response.setHeader("WWW-Authenticate", "Basic realm=\"MiniWiki\"");
        response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Log in with your user name and password");
    }

    static void html(HttpServletResponse response, int status, String html) throws IOException
    {
        response.setStatus(status);
        response.setContentType("text/html;charset=UTF-8");
        response.getWriter().write(html == null ? "" : html);
    }

    /** /[secure/]Alias[!command].jspa: runs the action, renders its view or redirects. */
    static void action(Loader loader, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String path = request.getServletPath();
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".jspa".length());
        String alias = name;
        String command = null;
        int bang = name.indexOf('!');
        if (bang >= 0)
        {
            alias = name.substring(0, bang);
            command = name.substring(bang + 1);
        }
        Loader.ActionResult result;
        try
        {
            result = loader.runAction(alias, command, request);
        }
        catch (RuntimeException e)
        {
            failed(response, e);
            return;
        }
        if (result.getRedirect() != null)
        {
            response.sendRedirect(result.getRedirect());
        }
        else if (result.getStatus() == 200)
        {
            html(response, 200, result.getOutput());
        }
        else
        {
            response.sendError(result.getStatus(), result.getOutput());
        }
    }

    /** Answers 500 with the stack trace. */
    static void failed(HttpServletResponse response, RuntimeException e) throws IOException
    {
        e.printStackTrace();
        java.io.StringWriter out = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(out));
        html(response, 500, "<pre>" + Loader.escape(out.toString()) + "</pre>");
    }

    /** /browse/KEY, /projects/KEY: the project page with its tab panels, web panels and menu. */
    static void projectPage(Loader loader, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String info = request.getPathInfo() == null ? "" : request.getPathInfo().replaceAll("^/+", "");
        String key = info.contains("/") ? info.substring(0, info.indexOf('/')) : info;
        Project project = key.length() == 0 ? null : ComponentAccessor.getProjectManager().getProjectObjByKey(key);
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        if (project == null || !ComponentAccessor.getPermissionManager().hasPermission(
                ProjectPermissions.BROWSE_PROJECTS, project, user))
        {
            if (user == null)
            {
                challenge(response);
            }
            else
            {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "No project " + key);
            }
            return;
        }
        try
        {
            html(response, 200, loader.renderProjectPage(project, request.getParameter("selectedTab"), request));
        }
        catch (RuntimeException e)
        {
            failed(response, e);
        }
    }

    /** /login.jsp: asks for basic auth; once logged in, goes on to os_destination. */
    static void login(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        if (ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser() == null)
        {
            challenge(response);
            return;
        }
        String destination = request.getParameter("os_destination");
        if (destination == null || !destination.startsWith("/") || destination.startsWith("//"))
        {
            destination = "/";
        }
        response.sendRedirect(request.getContextPath() + destination);
    }

    /** /: the projects the user may browse, and the menu. */
    static void home(Loader loader, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        if (path.length() > 1)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        StringBuilder page = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>")
                .append(Loader.escape(loader.getPlugin().getName())).append("</title></head><body>\n");
        page.append("<p>").append(user == null ? "<a href=\"" + request.getContextPath() + "/login.jsp\">Log in</a>"
                : "Logged in as " + Loader.escape(user.getDisplayName())).append("</p>\n<ul>\n");
        for (Loader.MenuItem item : loader.menu(null, request))
        {
            page.append("<li>").append(item.getUrl() == null ? Loader.escape(item.getLabel())
                    : "<a href=\"" + Loader.escape(item.getUrl()) + "\">" + Loader.escape(item.getLabel()) + "</a>")
                    .append("</li>\n");
        }
        page.append("</ul>\n<h1>Projects</h1>\n<ul>\n");
        for (Project project : ComponentAccessor.getProjectManager().getProjectObjects())
        {
            if (ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, project, user))
            {
                page.append("<li><a href=\"").append(request.getContextPath()).append("/browse/")
                        .append(Loader.escape(project.getKey())).append("\">").append(Loader.escape(project.getName()))
                        .append("</a></li>\n");
            }
        }
        page.append("</ul>\n</body></html>\n");
        html(response, 200, page.toString());
    }
}
