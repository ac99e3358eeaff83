/* Stand-in of Jira for MiniWiki: renders the plug-in's Velocity templates. */
package com.atlassian.jira.standin.host;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

public class VelocityRenderer
{
    private final VelocityEngine engine;

    public VelocityRenderer()
    {
        Properties properties = new Properties();
        properties.setProperty("resource.loader", "classpath");
        properties.setProperty("classpath.resource.loader.class",
                "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
        properties.setProperty("classpath.resource.loader.cache", "true");
        properties.setProperty("input.encoding", "UTF-8");
        properties.setProperty("output.encoding", "UTF-8");
        properties.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.SystemLogChute");
        properties.setProperty("runtime.log.logsystem.system.level", "warn");
        properties.setProperty("velocimacro.library", "");
        engine = new VelocityEngine();
        try
        {
            engine.init(properties);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot start Velocity", e);
        }
    }

    /** Renders the template at this class path location with the values. */
    public String render(String location, Map<String, ?> values)
    {
        String name = location.trim();
        while (name.startsWith("/"))
        {
            name = name.substring(1);
        }
        try
        {
            Template template = engine.getTemplate(name, "UTF-8");
            StringWriter out = new StringWriter();
            template.merge(context(values), out);
            return out.toString();
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot render " + location, e);
        }
    }

    /** Renders a piece of Velocity text (e.g. a web-item's link) with the values. */
    public String renderText(String text, Map<String, ?> values)
    {
        StringWriter out = new StringWriter();
        engine.evaluate(context(values), out, "text", text);
        return out.toString();
    }

    private static VelocityContext context(Map<String, ?> values)
    {
        VelocityContext context = new VelocityContext();
        for (Map.Entry<String, ?> entry : values.entrySet())
        {
            context.put(entry.getKey(), entry.getValue());
        }
        return context;
    }
}
