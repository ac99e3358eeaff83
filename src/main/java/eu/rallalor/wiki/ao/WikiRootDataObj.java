/*
 * Active Objects entity holding an unlimited-length project description for each project, looked
 * up through the indexed project key column. @Preload loads both columns with each row.
 */
package eu.rallalor.wiki.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.StringLength;

@Preload
public interface WikiRootDataObj extends Entity {

    @Indexed
    void setProjectkey(String projectkey);

    @Indexed
    String getProjectkey();

    @StringLength(StringLength.UNLIMITED)
    void setProjectDescription(String projectDescription);

    @StringLength(StringLength.UNLIMITED)
    String getProjectDescription();
}
