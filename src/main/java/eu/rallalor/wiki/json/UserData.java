/*
 * JAXB-serialized user profile. Key, username, display name and email come through the
 * constructor, while avatarURI stays null until setAvatarURI is called.
 */
package eu.rallalor.wiki.json;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UserData
{
    @XmlElement
    public String key;
    @XmlElement
    public String username;
    @XmlElement
    public String displayName;
    @XmlElement
    public String email;
    @XmlElement
    public String avatarURI;

    /**
     * JAXB needs the no-argument constructor to create instances.
     */
    public UserData(){}

    public UserData(String key, String username, String displayName, String email)
    {
        this.key = key;
        this.username = username;
        this.displayName = displayName;
        this.email = email;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setAvatarURI(String avatarURI)
    {
        this.avatarURI = avatarURI;
    }
}
