/*
 * Describes one project as a JAXB bean, with key, name, category, lead, URLs and two status
 * strings. Identity rests only on the project key compared without regard to case, so two
 * instances with keys "abc" and "ABC" count as equal and hash alike whatever their other fields
 * hold. That makes instances usable as HashSet or HashMap keys, but only while projectKey is
 * non-null, since equals and hashCode both dereference it.
 */
package eu.rallalor.wiki.json;

import java.util.Locale;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProjectList
{
    @XmlElement
    private String projectKey;
    @XmlElement
    private String projectName;
    @XmlElement
    private String projectID;
    @XmlElement
    private String projectCategory;
    @XmlElement
    private String projectLeadName;
    @XmlElement
    private String projectLeadDisplayName;
    @XmlElement
    private String projectURL;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    @XmlElement
    private Boolean isURLAvailable;
    @XmlElement
    private String projectAvatarURL;
    @XmlElement
    private String referenceProject;
    @XmlElement
    private String wikiStatus;

    /**
     * Public no-arg constructor for JAXB and for callers that fill the object through setters.
     */
    public ProjectList(){}

    /**
     * The numeric id is turned into its string form, so 10042L is stored as "10042"; pid must not
     * be null or toString throws NullPointerException. The avatar URL is not a parameter and stays
     * null until setProjectAvatarURL runs.
     */
    public ProjectList(String projectKey, String projectName, String projectCategory, String projectLeadName, String projectLeadDisplayName, String projectURL, Long pid, Boolean isAvailable, String referenceProject, String wikiStatus)
    {
        this.projectKey = projectKey;
        this.projectName = projectName;
        this.projectCategory = projectCategory;
        this.projectLeadName = projectLeadName;
        this.projectLeadDisplayName = projectLeadDisplayName;
        this.projectURL = projectURL;
        this.projectID = pid.toString();
        this.isURLAvailable = isAvailable;
        this.referenceProject = referenceProject;
        this.wikiStatus = wikiStatus;
    }

    /**
     * Any non-ProjectList, including null, gives false; otherwise only the keys are compared,
     * ignoring case, and a null key on either side throws NullPointerException.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == null || !(object instanceof ProjectList))
            return false;
        else
            return ((ProjectList)object).getProjectKey().equalsIgnoreCase(getProjectKey());
    }

    /**
     * Upper-cases the key before hashing so keys that differ only in case hash alike; Locale.ROOT
     * keeps the result independent of the default locale, such as the Turkish dotted and dotless
     * i.
     */
    @Override
    public int hashCode()
    {
        return getProjectKey().toUpperCase(Locale.ROOT).hashCode();
    }

    public void setProjectKey(String projectKey)
    {
        this.projectKey = projectKey;
    }

    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    public void setProjectID(String projectID)
    {
        this.projectID = projectID;
    }

    public void setProjectCategory(String projectCategory)
    {
        this.projectCategory = projectCategory;
    }

    public void setProjectLeadName(String projectLeadName)
    {
        this.projectLeadName = projectLeadName;
    }

    public void setProjectLeadDisplayName(String projectLeadDisplayName)
    {
        this.projectLeadDisplayName = projectLeadDisplayName;
    }

    public void setProjectURL(String projectURL)
    {
        this.projectURL = projectURL;
    }

    public void setIsURLAvailable(Boolean isURLAvailable)
    {
        this.isURLAvailable = isURLAvailable;
    }

    public String getProjectKey()
    {
        return projectKey;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public String getProjectID()
    {
        return projectID;
    }

    public String getProjectCategory()
    {
        return projectCategory;
    }

    public String getProjectLeadName()
    {
        return projectLeadName;
    }

    public String getProjectLeadDisplayName()
    {
        return projectLeadDisplayName;
    }

    public String getProjectURL()
    {
        return projectURL;
    }

    public Boolean getIsURLAvailable()
    {
        return isURLAvailable;
    }

    public void setProjectAvatarURL(String projectAvatarURL)
    {
        this.projectAvatarURL = projectAvatarURL;
    }

    public String getProjectAvatarURL()
    {
        return this.projectAvatarURL;
    }

    public void setReferenceProject(String referenceProject)
    {
        this.referenceProject = referenceProject;
    }

    public String getReferenceProject()
    {
        return this.referenceProject;
    }

    public void setWikiStatus(String wikiStatus)
    {
        this.wikiStatus = wikiStatus;
    }

    public String getWikiStatus()
    {
        return this.wikiStatus;
    }

}
