/*
 * Parses a workflow XML stream into a WorkflowDescriptor, wrapping any failure other than an
 * IOException or SAXException in a SAXException.
 */
package com.opensymphony.workflow.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Stand-in of Jira for MiniWiki: Jira's osworkflow loader, which takes a validation flag that osworkflow 2.7.0 lacks. */
public class WorkflowLoader
{
    public static WorkflowDescriptor load(InputStream in) throws SAXException, IOException
    {
        return load(in, false);
    }

    public static WorkflowDescriptor load(InputStream in, boolean validate) throws SAXException, IOException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The parser never checks the document against the DTD, whatever the flag is; validate
            // only runs descriptor.validate() after parsing.
            factory.setValidating(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // the workflow DTD is not fetched: this machine has no network
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            WorkflowDescriptor descriptor = new WorkflowDescriptor(builder.parse(in).getDocumentElement());
            if (validate)
            {
                descriptor.validate();
            }
            return descriptor;
        }
        catch (ParserConfigurationException e)
        {
            throw new SAXException(e);
        }
        catch (Exception e)
        {
            if (e instanceof SAXException) throw (SAXException) e;
            if (e instanceof IOException) throw (IOException) e;
            throw new SAXException(e);
        }
    }
}
