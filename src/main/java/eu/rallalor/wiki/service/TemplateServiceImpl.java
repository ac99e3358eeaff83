/*
 * Copies the entry tree of a source project wiki into a target project wiki, creating a new issue
 * for each entry. useTemplate builds the source tree through DomService and, when it has entries,
 * hands them to copyWiki. copyWiki walks the tree depth first. For each entry it creates the
 * issue, registers it as a wiki entry under its new parent, and optionally copies attachments and
 * comments before descending into the children. Both wikis are then flagged for sync.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.issue.attachment.AttachmentService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueFactory;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.comments.CommentManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.sal.api.ApplicationProperties;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.helper.Utility;
import eu.rallalor.wiki.json.WikiEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ofbiz.core.entity.GenericValue;

public class TemplateServiceImpl implements TemplateService{
    private final ApplicationProperties applicationProperties;
    private final WikiAoService wikiAoService;
    private final WikiQueryService wikiQueryService; 
    private final DomService domService;
    private final IssueFactory issueFactory;
    private final AttachmentService attachmentService;

    /**
     * Builds its own WikiAoServiceImpl from the ActiveObjects handle and the same WikiQueryService
     * instead of taking one as a dependency.
     */
    public TemplateServiceImpl(final ApplicationProperties applicationProperties, final ActiveObjects ao, final WikiQueryService wikiQueryService, DomService domService, IssueFactory issueFactory,AttachmentService attachmentService){
        this.attachmentService=attachmentService;
        this.issueFactory=issueFactory;
        this.domService=domService;
        this.wikiQueryService=wikiQueryService;
        wikiAoService = new WikiAoServiceImpl(ao,wikiQueryService);
        this.applicationProperties = applicationProperties;
    }

    @Override
    public String getName()
    {
        // Gives "myComponent" alone when no application properties were supplied.
        if(null != applicationProperties)
        {
            return "myComponent:" + applicationProperties.getDisplayName();
        }
        
        return "myComponent";
    }

    @Override
    public boolean useTemplate(ProjectWikiObj source, ProjectWikiObj target,boolean descrip, boolean attatch, boolean comment) {
		
        // Only the children of the returned root are copied, never the root itself.
        WikiEntry templateWiki= domService.buildTreeStructure(source,"",false);

        if(templateWiki.getChildren() != null && templateWiki.getChildren().size()>0)
        //only copy when the template wiki has entries, then mark both wikis for sync
        {
            // When getProjectForWiki gives null, copyWiki returns at once, yet both sync flags are
            // still set and true is returned.
            copyWiki(templateWiki.getChildren(),wikiAoService.getProjectForWiki(target), null, descrip, attatch, comment);
            wikiAoService.setSyncRequired(source.getProjectkey(),true);
            wikiAoService.setSyncRequired(target.getProjectkey(),true);
            return true;
        }
        return false;
    }

    /**
     * Recursive and depth first. parent is null for top-level entries and is the newly created
     * issue for deeper ones, so each copy hangs under the copy of its original parent.
     */
    private void copyWiki(ArrayList<WikiEntry> children, Project target, Issue parent, boolean descrip, boolean attatch, boolean comment) {
        //check for target wiki
        if(target==null) {
            return;
        }
        //for each wiki in here: 
        //--> copy the attribs
        //--> set projectKey, pKey and parentkey

        ComponentAccessor.getCustomFieldManager().refresh();

        // The logged-in user becomes reporter of every copy and the target project lead becomes
        // its assignee, whoever held those roles in the source.
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        ApplicationUser projectLead = target.getProjectLead();

        for(WikiEntry sourceEntry : children)
        {
            Issue sourceIssue = ComponentAccessor.getIssueManager().getIssueObject(sourceEntry.getKey());

            MutableIssue issueObject = issueFactory.getIssue();
            issueObject.setProjectObject(target);
            issueObject.setIssueType(sourceIssue.getIssueType());
            issueObject.setSummary(sourceIssue.getSummary());
            issueObject.setReporter(user);
            issueObject.setAssignee(projectLead);

            if (descrip){
                issueObject.setDescription(sourceIssue.getDescription());
            } else {
                // Without the description option, each copy gets a single space as its
                // description.
                issueObject.setDescription(" ");
            }

            if (sourceIssue.getPriority() != null){
                issueObject.setPriorityObject(sourceIssue.getPriority());
            }

		    WikiEntryObj parentEntry=null;
		    //when no parent issue was provided, the project key is used as parent folder
            CustomField cf;
            // The parent-folder custom field is looked up again for every entry. When it is
            // missing, the IllegalStateException is not caught here and stops the whole copy, and
            // issues already created stay in place.
            cf=Utility.getCustomFieldByName("MiniWiki Parent Folder");
            //error check
		    if (cf==null)
		    {
                System.out.println("MiniWiki. Error. Custom field not found.");
                throw new IllegalStateException("MiniWiki. Error. Custom field not found.");
            }

            // Top-level copies point at the target project key as their folder. Nested copies
            // point at the parent copy's key and are registered under its wiki entry.
            if(parent!=null){
                issueObject.setCustomFieldValue(cf,parent.getKey());
                parentEntry=wikiAoService.getEntryForIssue(parent);
            } else {
                issueObject.setCustomFieldValue(cf,target.getKey());
            }

            Map params = new HashMap();
            params.put("issue", issueObject);
            try
            {
                // The created issue comes back as a GenericValue and is wrapped again through
                // issueFactory for its key and for the attachment, comment and child steps.
                GenericValue issue = ComponentAccessor.getIssueManager().createIssue(user, params);
 
                wikiAoService.addWikiEntry(issueFactory.getIssue(issue).getKey(), wikiAoService.getWikiForProject(target), parentEntry);

                if(attatch) {
                    copyAttachments(sourceIssue, issueFactory.getIssue(issue));
                }
                if(comment) {
                    copyComments(sourceIssue, issueFactory.getIssue(issue));
                }
                if(sourceEntry.getChildren() != null && sourceEntry.getChildren().size()>0)
                {          
                //--create new issue(+parent) for each child (issues)
                    copyWiki(sourceEntry.getChildren(), target, issueFactory.getIssue(issue), descrip, attatch, comment);
                }    
            } 
            catch (CreateException e)
            {
                // A CreateException is printed and that entry is skipped together with its whole
                // subtree. The loop then goes on with the next sibling.
                e.printStackTrace();
            }
        }
    }

    /**
     * Each comment is recreated with its original author, body, group level and role level, but
     * with the current time as its date.
     */
    private void copyComments(Issue sourceIssue, MutableIssue issue) {
        CommentManager commentMgr = ComponentAccessor.getCommentManager();
        for (Comment comment : commentMgr.getComments(sourceIssue)) {
            commentMgr.create(issue, comment.getAuthorApplicationUser(), comment.getBody(), comment.getGroupLevel(), comment.getRoleLevelId(), new Date(), false);
        }
    }

    /**
     * Attachments are copied by AttachmentManager, acting as the logged-in user, onto the new
     * issue key.
     */
    private void copyAttachments(Issue sourceIssue, MutableIssue issue){
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        AttachmentManager attchMgr = ComponentAccessor.getAttachmentManager();
        attchMgr.copyAttachments(sourceIssue, user, issue.getKey());
    }

}
