/*
 * Pairs a list of projects with a separately supplied total count, so the count need not equal the
 * list's size.
 */
package eu.rallalor.wiki.json;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProjectPaginatedList
{
    @XmlElement
    public List<ProjectList> projectList;
    @XmlElement
    public int totalCount;

    public ProjectPaginatedList(List<ProjectList> projectList, int totalCount)
    {
        this.projectList = projectList;
        this.totalCount = totalCount;
    }
}
