/*
 * JAXB root that wraps a list of SearchResult objects, so that a search answer serializes as one
 * object with a results element.
 */
package eu.rallalor.wiki.json;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Envelope
{
    @XmlElement
    public List<SearchResult> results;

    public Envelope(){}

    public Envelope(List<SearchResult> results)
    {
        this.results = results;
    }

    public List<SearchResult> getResults()
    {
        return results;
    }
}
