/*
 * JAXB-serialized page of an attachment search, holding the rows to show, a total count and an
 * optional warning text. Each is a public field marked @XmlElement and is also readable through a
 * getter.
 */
package eu.rallalor.wiki.json;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AttachmentSearchList
{
    @XmlElement
    public List<AttachmentSearchResult> results;
    @XmlElement
    public int total;
    @XmlElement
    public String warning;

    /**
     * JAXB needs the no-argument constructor to create the object before it fills the fields.
     */
    public AttachmentSearchList(){}

    public AttachmentSearchList(List<AttachmentSearchResult> results, int total, String warning)
    {
        this.results = results;
        // The total is stored as given and is not computed from results.size().
        this.total = total;
        this.warning = warning;
    }

    public List<AttachmentSearchResult> getResults()
    {
        return results;
    }

    public int getTotal()
    {
        return total;
    }

    public String getWarning()
    {
        return warning;
    }
}
