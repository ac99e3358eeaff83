/* Stand-in of Jira for MiniWiki: reads the plug-in's descriptor, atlassian-plugin.xml. */
package com.atlassian.jira.standin.host;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PluginDescriptor
{
    public static final String RESOURCE = "atlassian-plugin.xml";

    private final Element root;

    public PluginDescriptor(Element root)
    {
        this.root = root;
    }

    /** Reads atlassian-plugin.xml from the class path of the context class loader. */
    public static PluginDescriptor read()
    {
        ClassLoader loader = classLoader();
        InputStream in = loader.getResourceAsStream(RESOURCE);
        if (in == null)
        {
            throw new IllegalStateException("No " + RESOURCE + " on the class path");
        }
        try
        {
            try
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                Document document = factory.newDocumentBuilder().parse(in);
                return new PluginDescriptor(document.getDocumentElement());
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot read " + RESOURCE, e);
        }
    }

    public static ClassLoader classLoader()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : PluginDescriptor.class.getClassLoader();
    }

    public Element getRoot()
    {
        return root;
    }

    public String getKey()
    {
        return root.getAttribute("key");
    }

    public String getName()
    {
        String name = root.getAttribute("name");
        return name.length() > 0 ? name : getKey();
    }

    /** The locations of the resources of type i18n, anywhere in the descriptor. */
    public List<String> getI18nLocations()
    {
        List<String> locations = new ArrayList<String>();
        for (Element resource : descendants(root, "resource"))
        {
            if ("i18n".equals(resource.getAttribute("type")))
            {
                locations.add(resource.getAttribute("location"));
            }
        }
        return locations;
    }

    /** The class names of the entities of the ao modules. */
    public List<String> getAoEntities()
    {
        List<String> entities = new ArrayList<String>();
        for (Element ao : children(root, "ao"))
        {
            for (Element entity : children(ao, "entity"))
            {
                entities.add(entity.getTextContent().trim());
            }
        }
        return entities;
    }

    /** The direct child elements with this name. */
    public static List<Element> children(Element parent, String name)
    {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(((Element) node).getTagName()))
            {
                result.add((Element) node);
            }
        }
        return result;
    }

    public static Element child(Element parent, String name)
    {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    public static List<Element> descendants(Element parent, String name)
    {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++)
        {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    /** The location of the velocity resource of this name below the module. */
    public static String velocity(Element module, String name)
    {
        for (Element resource : children(module, "resource"))
        {
            if ("velocity".equals(resource.getAttribute("type")) && name.equals(resource.getAttribute("name")))
            {
                return resource.getAttribute("location");
            }
        }
        throw new IllegalStateException("No velocity resource " + name + " in " + module.getAttribute("key"));
    }
}
