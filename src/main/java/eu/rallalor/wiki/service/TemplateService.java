/*
 * Contract for copying one project wiki into another, with switches for descriptions, attachments
 * and comments.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.tx.Transactional;

import eu.rallalor.wiki.ao.ProjectWikiObj;

@Transactional
public interface TemplateService  {
    String getName();

    boolean useTemplate(ProjectWikiObj source, ProjectWikiObj target, boolean descrip, boolean attatch, boolean comment);

}
