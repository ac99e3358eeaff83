/*
 * JAXB-serialized comment for the client. The constructor fills only author, body and id. Every
 * other field, from the author key and rendered HTML to the author and permission flags, is set
 * afterwards through setters, so a field left unset serializes as null or false.
 */
package eu.rallalor.wiki.json;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CommentData
{
    @XmlElement
    public String author;
    @XmlElement
    public String authorKey;
    @XmlElement
    public String username;
    @XmlElement
    public String body;
    @XmlElement
    public String bodyHTML;
    @XmlElement
    public String id;
    @XmlElement
    public String created;
    @XmlElement
    public String avatarURI;
    /**
     * The author flag and both permission flags stay false until their setters are called.
     */
    @XmlElement
    public boolean userIsAuthor;
    @XmlElement
    public boolean canEdit;
    @XmlElement
    public boolean canDelete;

    /**
     * JAXB needs the no-argument constructor to create instances.
     */
    public CommentData(){}

    public CommentData(String author, String body, String id)
    {
        this.author = author;
        this.body = body;
        this.id = id;
    }

    public void setAuthorKey(String authorKey)
    {
        this.authorKey = authorKey;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setBodyHTML(String bodyHTML)
    {
        this.bodyHTML = bodyHTML;
    }

    public void setCreated(String created)
    {
        this.created = created;
    }

    public void setAvatarURI(String avatarURI)
    {
        this.avatarURI = avatarURI;
    }

    public boolean getUserIsAuthor()
    {
        return userIsAuthor;
    }

    public void setUserIsAuthor(boolean userIsAuthor)
    {
        this.userIsAuthor = userIsAuthor;
    }

    public void setcanEdit(boolean canEdit)
    {
        this.canEdit = canEdit;
    }

    public void setcanDelete(boolean canDelete)
    {
        this.canDelete = canDelete;
    }
}
