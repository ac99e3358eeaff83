/*
 * Active Objects entity for a project's start page, with two unlimited-length HTML content
 * columns. getLinks returns the LinkEntryObj rows whose start-page reference points to this page.
 */
package eu.rallalor.wiki.ao;

import net.java.ao.Entity;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.StringLength;

@Preload
public interface StartPageObj extends Entity {

    @OneToMany
    public LinkEntryObj[] getLinks();

    public String getProjectkey();

    public void setProjectkey(String projectkey);

    @StringLength(StringLength.UNLIMITED)
    public String getFirstHTMLContent();

    public void setFirstHTMLContent(String firstHtmlContent);

    @StringLength(StringLength.UNLIMITED)
    public String getSecondHTMLContent();

    public void setSecondHTMLContent(String secondHtmlContent);
}
