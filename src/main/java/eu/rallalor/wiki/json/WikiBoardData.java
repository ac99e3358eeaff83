/*
 * Collects what one wiki page needs as a JAXB bean: which issue or project it belongs to, whether
 * the issue is itself a project, whether it is external, the rendered description HTML, a title, a
 * breadcrumb trail and two permission flags. The class declares no constructor, so the implicit
 * public no-arg one is used and every field is filled through setters. Booleans start false and
 * strings start null.
 */
package eu.rallalor.wiki.json;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WikiBoardData
{
    /**
     * The two permission flags canEditIssue and canAdministerProject also start false, so an unset
     * flag reads as no permission.
     */
    @XmlElement
    private boolean issueIsProject;
    @XmlElement
    private String issueKey;
    @XmlElement
    private String projectKey;
    @XmlElement
    private boolean isExternal;
    @XmlElement
    private String descriptionHtml;
    @XmlElement
    private String pageTitle;
    @XmlElement
    private String projectName;
    /**
     * Starts as an empty ArrayList and has no setter, so breadcrumbs are added through the list
     * that getBreadCrumbList returns, and a freshly built object yields an empty list rather than
     * null.
     */
    @XmlElement
    private List<BreadCrumbData> breadCrumbList = new ArrayList<BreadCrumbData>();
    @XmlElement
    private boolean canEditIssue;
    @XmlElement
    private boolean canAdministerProject;

    public boolean getIssueIsProject()
    {
        return issueIsProject;
    }

    public void setIssueIsProject(boolean issueIsProject)
    {
        this.issueIsProject = issueIsProject;
    }

    public String getIssueKey()
    {
        return issueKey;
    }

    public void setIssueKey(String issueKey)
    {
        this.issueKey = issueKey;
    }

    public String getProjectKey()
    {
        return projectKey;
    }

    public void setProjectKey(String projectKey)
    {
        this.projectKey = projectKey;
    }

    public boolean getIsExternal()
    {
        return isExternal;
    }

    public void setIsExternal(boolean isExternal)
    {
        this.isExternal = isExternal;
    }

    public String getDescriptionHtml()
    {
        return descriptionHtml;
    }

    public void setDescriptionHtml(String description)
    {
        this.descriptionHtml = description;
    }

    public String getPageTitle()
    {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle)
    {
        this.pageTitle = pageTitle;
    }

    /**
     * Returns the live internal list, not a copy, so anything a caller adds or removes changes
     * this object.
     */
    public List<BreadCrumbData> getBreadCrumbList()
    {
        return breadCrumbList;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
    }

    public boolean getCanEditIssue()
    {
        return canEditIssue;
    }

    public void setCanEditIssue(boolean canEditIssue)
    {
        this.canEditIssue = canEditIssue;
    }

    public boolean getCanAdministerProject()
    {
        return canAdministerProject;
    }

    public void setCanAdministerProject(boolean canAdministerProject)
    {
        this.canAdministerProject = canAdministerProject;
    }
}
