/*
 * Bundles one search hit as public JAXB fields: text values plus integer counts of comments and
 * attachments.
 */
package eu.rallalor.wiki.json;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SearchResult
{
    @XmlElement
    public int comments;
    @XmlElement
    public int attachments;
    @XmlElement
    public String documentation;
    @XmlElement
    public String name;
    @XmlElement
    public String key;
    @XmlElement
    public String description;
    @XmlElement
    public String fullContent;

    public SearchResult(){}

    /**
     * The counts come in as attachments then comments, the reverse of the field order, and both
     * are int, so swapped arguments compile without error.
     */
    public SearchResult(String key, String name, String documentation, int attachments, int comments, String description,String fullContent)
    {
        this.key = key;
        this.name = name;
        this.documentation = documentation;
        this.attachments = attachments;
        this.comments = comments;
        this.description = description;
        this.fullContent = fullContent;
    }

}
