/*
 * Admin configuration carried as JAXB-serialized strings. It records who may open the menu (by
 * users, user names and groups) and which projects are allowed. Each field is a plain get/set pair
 * with no parsing, defaults or validation. The class declares no constructor, so Java's implicit
 * no-argument one is what creates it.
 */
package eu.rallalor.wiki.json;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ConfigData
{
    /**
     * This is a free string, and the class does not restrict it to any set of values.
     */
    @XmlElement
    private String allowMenuAccessTo;
    @XmlElement
    private String menuAccessUsers;
    @XmlElement
    private String menuAccessUserNames;
    @XmlElement
    private String menuAccessGroups;
    /**
     * Like projectList below, this is stored exactly as set. Any list inside the string is kept as
     * one unparsed value.
     */
    @XmlElement
    private String allowProjects;
    @XmlElement
    private String projectList;

    public String getAllowMenuAccessTo()
    {
        return allowMenuAccessTo;
    }

    public void setAllowMenuAccessTo(String allowMenuAccessTo)
    {
        this.allowMenuAccessTo = allowMenuAccessTo;
    }

    public String getMenuAccessUsers()
    {
        return menuAccessUsers;
    }

    public void setMenuAccessUsers(String menuAccessUsers)
    {
        this.menuAccessUsers = menuAccessUsers;
    }

    public String getMenuAccessUserNames()
    {
        return menuAccessUserNames;
    }

    public void setMenuAccessUserNames(String menuAccessUserNames)
    {
        this.menuAccessUserNames = menuAccessUserNames;
    }

    public String getMenuAccessGroups()
    {
        return menuAccessGroups;
    }

    public void setMenuAccessGroups(String menuAccessGroups)
    {
        this.menuAccessGroups = menuAccessGroups;
    }

    public String getAllowProjects()
    {
        return allowProjects;
    }

    public void setAllowProjects(String allowProjects)
    {
        this.allowProjects = allowProjects;
    }

    public String getProjectList()
    {
        return projectList;
    }

    public void setProjectList(String projectList)
    {
        this.projectList = projectList;
    }
}
