/*
 * JAXB-serialized description of one attachment, built in one of two ways. One constructor works
 * from a page's attachment, where the author's display name and the creation date are resolved
 * through Jira for the viewing user. The other takes a row of the attachment search, where every
 * value arrives ready to store. A field that the chosen constructor does not set keeps its Java
 * default of null, 0 or false.
 */
package eu.rallalor.wiki.json;

import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.thumbnail.ThumbnailedImage;
import com.atlassian.jira.user.ApplicationUser;

import eu.rallalor.wiki.helper.DateHelper;

@XmlRootElement
public class AttachmentSearchResult
{
    @XmlElement
    public String projectKey;
    @XmlElement
    public String projectName;
    @XmlElement
    public String issueKey;
    @XmlElement
    public String summary;
    @XmlElement
    public String filename;
    @XmlElement
    public long id;
    @XmlElement
    public String author;
    @XmlElement
    public String authorKey;
    @XmlElement
    public String created;
    @XmlElement
    public long filesize;
    @XmlElement
    public String mimetype;
    @XmlElement
    public boolean isLatest;
    @XmlElement
    public boolean canDelete;
    @XmlElement
    public String thumbnailUrl;

    /**
     * JAXB needs the no-argument constructor to create instances before it fills the fields.
     */
    public AttachmentSearchResult(){}

    //attachment of a page, shown to the user
    public AttachmentSearchResult(String filename, long id, String authorKey, ApplicationUser user, Timestamp created, Long filesize, String mimetype, Boolean canDelete, ThumbnailedImage thumbnail)
    {
        // The author key is looked up in Jira's user manager.
        ApplicationUser author = ComponentAccessor.getUserManager().getUserByKey(authorKey);
        this.filename = filename;
        this.id = id;
        this.authorKey = authorKey;
        // When no user has the key, the raw key is shown as the author instead of a display name.
        this.author = author != null ? author.getDisplayName() : authorKey;
        // DateHelper formats the timestamp with the viewing user passed in, so the text depends on
        // who asks.
        this.created = new DateHelper().DateToString(created, user);
        // A null size becomes 0, so unboxing into the primitive field cannot fail.
        this.filesize = filesize != null ? filesize : 0;
        this.mimetype = mimetype;
        // canDelete is unboxed into a primitive, so it must not be null, unlike filesize and
        // thumbnail, which are checked.
        this.canDelete = canDelete;
        // Without a thumbnail the URL stays null. This constructor also leaves the project, issue
        // and isLatest fields unset.
        this.thumbnailUrl = thumbnail != null ? thumbnail.getImageURL() : null;
    }

    //row of the attachment search
    public AttachmentSearchResult(String projectKey, String projectName, String issueKey, String summary, String filename, int id, String author, String authorKey, String created, long filesize, String mimetype, boolean isLatest)
    {
        this.projectKey = projectKey;
        this.projectName = projectName;
        this.issueKey = issueKey;
        this.summary = summary;
        this.filename = filename;
        // The int id widens into the long field.
        this.id = id;
        this.author = author;
        this.authorKey = authorKey;
        this.created = created;
        this.filesize = filesize;
        this.mimetype = mimetype;
        this.isLatest = isLatest;
    }

    public String getFilename()
    {
        return filename;
    }

    public String getIssueKey()
    {
        return issueKey;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getCreated()
    {
        return created;
    }
}
