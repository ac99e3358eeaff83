/*
 * Holds one issue's data as a JAXB-annotated bean: every field carries @XmlElement, so a binding
 * runtime reads and writes the fields themselves, and each field also has a public getter and
 * setter for Java callers. Nested UserData, ProjectList, CommentData and AttachmentSearchResult
 * values, plus the linkedIssues list of further IssueData objects, let one instance carry a tree
 * of related issues. No setter validates or copies its argument. Callers build the object with the
 * three-argument constructor and then fill the rest through setters, in any order.
 */
package eu.rallalor.wiki.json;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IssueData
{
    @XmlElement
    private String id;
    @XmlElement
    private String key;
    @XmlElement
    private String name;
    @XmlElement
    private UserData assignedUser;
    @XmlElement
    private ProjectList isInProject;
    @XmlElement
    private String summary;
    @XmlElement
    private String description;
    @XmlElement
    private String descriptionHTML;
    @XmlElement
    private String issuetype;
    @XmlElement
    private String priority;
    @XmlElement
    private String status;
    /**
     * Boxed Long, so an unset estimate stays null and can be told apart from an estimate of zero.
     */
    @XmlElement
    private Long timeEstimation;
    @XmlElement
    private List<CommentData> comments;
    /**
     * Written by both setCreated and setCreationDate, which do exactly the same thing, so
     * whichever runs last wins.
     */
    @XmlElement
    private String created;
    @XmlElement
    private String updated;
    @XmlElement
    private UserData reporter;
    @XmlElement
    private String iconUrl;
    @XmlElement
    private String color;
    @XmlElement
    private String issuetypeColor;
    @XmlElement
    private String statusIconUrl;
    @XmlElement
    private String priorityIconUrl;
    @XmlElement
    private String dueDate;
    /**
     * Elements are IssueData themselves, so a linked issue can carry its own linkedIssues list and
     * the structure nests to any depth.
     */
    @XmlElement
    private List<IssueData> linkedIssues;
    @XmlElement
    private String title;
    /**
     * Primitive booleans, so isResolved, isRestricted and isFlagged read false until set, while
     * every object field reads null.
     */
    @XmlElement
    private boolean isResolved;
    @XmlElement
    private boolean isRestricted;
    @XmlElement
    private String statusCategoryClass;
    @XmlElement
    private boolean isFlagged;
    @XmlElement
    private List<String> labels;
    @XmlElement
    private List<AttachmentSearchResult> attachments;

    public List<String> getLabels() { return this.labels; }
    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getLabels; the other list setters behave the same way.
     */
    public void setLabels(List<String> labels) { this.labels = labels; }

    public String getDueDate()
    {
        return dueDate;
    }

    public void setDueDate(String dueDate)
    {
        this.dueDate = dueDate;
    }

    public String getIssuetypeColor()
    {
        return issuetypeColor;
    }

    public void setIssuetypeColor(String issuetypeColor)
    {
        this.issuetypeColor = issuetypeColor;
    }

    /**
     * Keeps a no-arg constructor for JAXB, which can call a private one through reflection, while
     * Java callers must supply id, key and summary.
     */
    private IssueData() {}

    /**
     * Sets only id, key and summary; every other field stays null or false until its setter runs.
     */
    public IssueData(String ID, String key, String summary)
    {
        this.id = ID;
        this.key = key;
        this.summary = summary;
    }

    public String getName()
    {
        return name;
    }

    public UserData getAssignedUser()
    {
        return assignedUser;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setAssignedUser(UserData assignedUser)
    {
        this.assignedUser = assignedUser;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setComments(List<CommentData> listComments)
    {
        this.comments = listComments;
    }

    public void setAttachments(List<AttachmentSearchResult> attachments)
    {
        this.attachments = attachments;
    }

    /**
     * Same effect as setCreated; the timestamp string is stored unparsed.
     */
    public void setCreationDate(String timeStamp)
    {
        this.created = timeStamp;
    }

    public String getId()
    {
        return id;
    }

    public String getKey()
    {
        return key;
    }

    public ProjectList getIsInProject()
    {
        return isInProject;
    }

    public String getSummary()
    {
        return summary;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDescriptionHTML()
    {
        return descriptionHTML;
    }

    public String getIssuetype()
    {
        return issuetype;
    }

    public String getPriority()
    {
        return priority;
    }

    public String getStatus()
    {
        return status;
    }

    public List<CommentData> getComments()
    {
        return comments;
    }

    public List<AttachmentSearchResult> getAttachments()
    {
        return attachments;
    }

    public String getCreated()
    {
        return created;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setIsInProject(ProjectList isInProject)
    {
        this.isInProject = isInProject;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setDescriptionHTML(String descriptionHtml)
    {
        this.descriptionHTML = descriptionHtml;
    }

    public void setIssuetype(String issuetype)
    {
        this.issuetype = issuetype;
    }

    public void setCreated(String created)
    {
        this.created = created;
    }

    public void setUpdated(String time)
    {
        this.updated = time;
    }

    public void setReporter(UserData userData)
    {
        this.reporter = userData;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    /**
     * Writes the general color field; issuetypeColor is separate and only changes through
     * setIssuetypeColor.
     */
    public void setColor(String statusColor)
    {
        this.color = statusColor;
    }

    public String getUpdated()
    {
        return updated;
    }

    public UserData getReporter()
    {
        return reporter;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getColor()
    {
        return color;
    }

    public String getPriorityIconUrl()
    {
        return priorityIconUrl;
    }

    public String getStatusIconUrl()
    {
        return statusIconUrl;
    }

    public void setPriorityIconUrl(String priorityIconUrl)
    {
        this.priorityIconUrl = priorityIconUrl;
    }

    public void setStatusIconUrl(String statusIconUrl)
    {
        this.statusIconUrl = statusIconUrl;
    }

    public List<IssueData> getLinkedIssues()
    {
        return linkedIssues;
    }

    /**
     * Passing null clears the links, and getLinkedIssues then returns null rather than an empty
     * list.
     */
    public void setLinkedIssues(List<IssueData> linkedIssues)
    {
        this.linkedIssues = linkedIssues;
    }

    public boolean getIsRestricted()
    {
        return isRestricted;
    }

    public void setIsRestricted(boolean isRestricted)
    {
        this.isRestricted = isRestricted;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public boolean getIsResolved()
    {
        return isResolved;
    }

    public void setIsResolved(boolean isResolved)
    {
        this.isResolved = isResolved;
    }

    public String getStatusCategoryClass()
    {
        return this.statusCategoryClass;
    }

    /**
     * Stores the string as given into statusCategoryClass; nothing checks it against the status
     * field.
     */
    public void setStatusCategoryClass(String statusColorClass)
    {
        this.statusCategoryClass = statusColorClass;
    }

    public void setIsFlagged(boolean isFlagged)
    {
        this.isFlagged = isFlagged;
    }

    public boolean getIsFlagged()
    {
        return this.isFlagged;
    }

    /**
     * Accepts null, which getTimeEstimation then returns unchanged.
     */
    public void setTimeEstimation(Long estimate)
    {
        this.timeEstimation = estimate;
    }

    public Long getTimeEstimation()
    {
        return this.timeEstimation;
    }
}
