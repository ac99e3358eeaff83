/*
 * JAXB-serialized crumb of a navigation trail, made of a key and a title, with isProject telling
 * whether the crumb is a project. The fields are public and are also read through getters.
 */
package eu.rallalor.wiki.json;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BreadCrumbData
{
    @XmlElement
    public boolean isProject;
    @XmlElement
    public String key;
    @XmlElement
    public String title;

    public BreadCrumbData(){}

    public BreadCrumbData(boolean isProject, String key, String title)
    {
        this.isProject = isProject;
        this.key = key;
        this.title = title;
    }

    public String getKey()
    {
        return key;
    }

    public String getTitle()
    {
        return title;
    }
}
