/*
 * Active Objects entity storing a link string and a picture string, tied to its owning
 * StartPageObj through the start-page reference.
 */
package eu.rallalor.wiki.ao;

import net.java.ao.Entity;
import net.java.ao.Preload;

@Preload
public interface LinkEntryObj extends Entity {

    void setProjectStartPage(StartPageObj prStartPage);

    StartPageObj getProjectStartPage();

    void setLink(String link);

    String getLink();

    void setPicture(String picture);

    String getPicture();

}
