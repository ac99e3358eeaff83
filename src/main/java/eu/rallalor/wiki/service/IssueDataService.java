/*
 * Gathers what a page needs about one issue into an IssueData object, and also edits or deletes
 * parts of an issue. getDetailedIssueData looks the issue up by key and hands it to
 * listDetailedIsssueData. That method fills the base fields, the rendered description, status
 * styling, project, assignee and reporter, dates and labels, then adds comments through
 * CommentDataService and attachments through getAttachmentData. Permission checks for the given
 * user decide what is marked as editable or deletable. The delete methods remove a comment or an
 * attachment and then reload the whole issue through getDetailedIssueData, so callers get a fresh
 * snapshot. The update methods validate through IssueService before they write.
 */
package eu.rallalor.wiki.service;

import com.atlassian.core.util.thumbnail.Thumbnail;
import com.atlassian.gzipfilter.org.apache.commons.lang.StringUtils;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.AttachmentManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParametersImpl;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.label.Label;
import com.atlassian.jira.issue.resolution.Resolution;
import com.atlassian.jira.issue.thumbnail.ThumbnailManager;
import com.atlassian.jira.issue.thumbnail.ThumbnailedImage;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;

import eu.rallalor.wiki.helper.DateHelper;
import eu.rallalor.wiki.json.AttachmentSearchResult;
import eu.rallalor.wiki.json.IssueData;
import eu.rallalor.wiki.json.ProjectList;
import eu.rallalor.wiki.json.UserData;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

/* Notes
This class is used to get the data of an issue

It loads the needed user, comment, attachment, etc data

*/

public class IssueDataService
{
    /**
     * Taken once, when the service is constructed, from the authentication context of that moment.
     * It is used only for the unassigned label in getUserData.
     */
    private I18nHelper i18helper=ComponentAccessor.getJiraAuthenticationContext().getI18nHelper();  //used for i18n
    /**
     * Shared by updateIssueDescription and updateSummary for their validate-then-update writes.
     */
    private IssueService issueService = ComponentAccessor.getIssueService();

    /**
     * The key lookup ignores case. An unknown key yields a null issue, which
     * listDetailedIsssueData turns into a null result.
     */
    public IssueData getDetailedIssueData(
        final ApplicationUser user,
        final String issuekey,
        ThumbnailManager thumbnailManager)
    {
        //The issuedata contains some nested data: the user data and the data of the project to which it is in

        final Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issuekey);

        // The thumbnailManager is passed in by callers rather than held here, and it is only used
        // for attachment previews.
        return listDetailedIsssueData(user,issue,thumbnailManager);
    }

    /**
     * Builds the full IssueData for an issue that is already loaded, or returns null when issue is
     * null. The user argument drives date formatting, the comment and attachment permission checks
     * and the deletable flags.
     */
    public IssueData listDetailedIsssueData(ApplicationUser user, Issue issue, ThumbnailManager thumbnailManager)
    {
        //This method loads all issuedata including comments and attachments

        //1. Load base information based on issue

        if(issue!=null){
            IssueData issueData = new IssueData(String.valueOf(issue.getId()), issue.getKey(), issue.getSummary());
            issueData.setSummary(issue.getSummary());
            //get the summary (again, it is already parsed in the constructor of parent)
            issueData.setDescription(issue.getDescription());
            //get the html of description
            JiraRendererPlugin wikiRenderer = null;
            // The renderer comes from the description field in this issue's field layout. With no
            // layout item or no renderer, descriptionHTML is left unset, and a blank rendering
            // also leaves it unset.
            FieldLayoutItem fieldLayoutItem =
            ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("description");
            if (fieldLayoutItem != null) {
                String rendererType = fieldLayoutItem.getRendererType();
                RendererManager renderManager = ComponentAccessor.getRendererManager();
                wikiRenderer = renderManager.getRendererForType(rendererType);
            }
            if (wikiRenderer != null) {  //render wiki content
                String renderedContent =
                wikiRenderer.render(issue.getDescription(), issue.getIssueRenderContext());
                if (StringUtils.isNotBlank(renderedContent)) {
                    issueData.setDescriptionHTML(renderedContent);
                }
            } 

            //get time estimation
            issueData.setTimeEstimation(issue.getEstimate());

            //more information based on issue
            issueData.setIconUrl(issue.getIssueType().getIconUrl());
            issueData.setIsResolved(IsIssueResolved(issue));
            issueData.setIssuetype(issue.getIssueType().getName());
            // Priority name, icon URL and colour fall back to empty strings when the issue has no
            // priority.
            issueData.setPriority(issue.getPriority()!=null?issue.getPriority().getName():"");
            issueData.setPriorityIconUrl(issue.getPriority()!=null?issue.getPriority().getIconUrl():"");
            // The status category name picks the CSS class in getStatusCSSClass. The category
            // colour name read below feeds both the lozenge class and the hex colour from
            // chooseIssueStatusColor.
            issueData.setStatusIconUrl(getStatusCSSClass(issue.getStatus().getStatusCategory().getName())); 
            issueData.setStatus(issue.getStatus().getNameTranslation());
            String colorName=issue.getStatus().getStatusCategory().getColorName();
            issueData.setStatusCategoryClass("aui-lozenge jira-issue-status-lozenge-"+colorName);
            //aui-lozenge jira-issue-status-lozenge-blue-gray

            issueData.setIsInProject(listProject(issue.getProjectObject()));

            // Assignee and reporter go through getUserData, so a missing user becomes the
            // unassigned placeholder rather than null.
            ApplicationUser appUser;
            appUser=issue.getAssignee() ;
            issueData.setAssignedUser(getUserData(appUser));

            appUser=issue.getReporter() ;
            issueData.setReporter(getUserData(appUser));

            issueData.setColor(issue.getPriority()!=null?issue.getPriority().getStatusColor():"");

            DateHelper dh = new DateHelper();
            
            // An issue without a due date makes getDueDate return null, so the call to getTime
            // throws. The catch turns that, or any other failure, into an empty due date string.
            try
            {
                Date dueDate = new Date(issue.getDueDate().getTime());
                issueData.setDueDate(dh.DateToDateOnlyString(dueDate, user));
            }
            catch(Exception e) 
            {
                issueData.setDueDate("");
            }

            issueData.setIssuetypeColor(chooseIssueStatusColor(colorName));

            //get permission details (34/35: edit all/own comments, 36/37: delete all/own comments)
            boolean canDeleteAll = ComponentAccessor.getPermissionManager().hasPermission(36, issue, user);
            boolean canDeleteOwn = ComponentAccessor.getPermissionManager().hasPermission(37, issue, user);
            boolean canEditAll = ComponentAccessor.getPermissionManager().hasPermission(34, issue, user);
            boolean canEditOwn = ComponentAccessor.getPermissionManager().hasPermission(35, issue, user);

            // --------Comments -----------
            //get the comments for this issue
            CommentDataService commentService = new CommentDataService();
            // The four flags are computed once per issue and handed to CommentDataService, which
            // applies them to each comment for this user.
            issueData.setComments(commentService.listComments(user,issue,canEditOwn,canEditAll,canDeleteOwn,canDeleteAll));
            
            // Created and updated keep their time and are formatted for the requesting user, while
            // the due date above is reduced to a date only.
            issueData.setCreated(dh.timestampToString(issue.getCreated(), user));
            issueData.setUpdated(dh.timestampToString(issue.getUpdated(), user));

           //labels
            Set<Label> labels = issue.getLabels();
            List<String> labelStrings = new ArrayList<String>();

            // Only the label text is kept. An issue with no labels gets an empty list.
            for(Label label : labels)
            {
                labelStrings.add(label.getLabel());       
            }
            issueData.setLabels(labelStrings);

            // ------attachments----------------
            issueData.setAttachments(getAttachmentData(issue,thumbnailManager,user));

            return issueData;
        }
        return null;
    }

    /**
     * Lists every attachment of the issue with its metadata, a thumbnail when one can be produced,
     * and a deletable flag for the given user.
     */
    private List<AttachmentSearchResult> getAttachmentData(Issue issue, ThumbnailManager thumbnailManager,ApplicationUser user)
    {
        List<AttachmentSearchResult> attachments = new ArrayList<AttachmentSearchResult>();
        //1.Get the attachments for the issue

        Collection<Attachment> atts = issue.getAttachments();

        //38/39: delete all/own attachments
        boolean canDeleteAll = ComponentAccessor.getPermissionManager().hasPermission(38, issue, user);
        boolean canDeleteOwn = ComponentAccessor.getPermissionManager().hasPermission(39, issue, user);

        //2. build the data list for return

        for(Attachment att : atts)
        {
            // A missing thumbnail, or any failure while converting it, leaves thumbnailImage null.
            // The attachment is still listed, just without a preview.
            Thumbnail thumbnail = thumbnailManager.getThumbnail(att);
            ThumbnailedImage thumbnailImage;

            try
            {
                if(thumbnail != null){
                    thumbnailImage = thumbnailManager.toThumbnailedImage(thumbnail);
                }
                else
                {
                    thumbnailImage = null;
                }
            } 
            catch(final Exception ignored) 
            {
                thumbnailImage = null;
            }

            //chose whether deletable
            Boolean canDelete = canDeleteAll || (canDeleteOwn && att.getAuthorKey() != null && att.getAuthorKey().equalsIgnoreCase(user.getKey()));

            // An attachment counts as deletable when the user may delete all attachments, or may
            // delete their own and the author key matches the user key ignoring case. A null
            // author key never matches. Example: canDeleteAll false, canDeleteOwn true, author key
            // "u1" and user key "U1" give true.
            attachments.add(new AttachmentSearchResult(
                att.getFilename(),
                    att.getId().longValue(),
                    att.getAuthorKey(),
                    user,
                    att.getCreated(),
                    att.getFilesize(),
                    att.getMimetype(),
                    canDelete,
                    thumbnailImage
            ));
        }

        return attachments;
    }

    /**
     * Deletes the comment through CommentDataService and returns the reloaded issue. Any exception
     * from the delete or the reload is printed and yields null.
     */
    public IssueData deleteComment(ApplicationUser appUser, String commentId, String issueKey,ThumbnailManager thumbnailManager)
    {
        CommentDataService commentService = new CommentDataService();
        try
        {
            commentService.deleteComment(appUser,commentId);
            return getDetailedIssueData(appUser,issueKey,thumbnailManager);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns null without deleting when the user may neither delete all attachments nor delete
     * their own as the author. A non-numeric id, an unknown id or a failing delete also end in
     * null through the catch.
     */
    public IssueData deleteAttachment(ApplicationUser appUser, String attachmentId, String issueKey,ThumbnailManager thumbnailManager)
    {
        final AttachmentManager attMgr = ComponentAccessor.getAttachmentManager();
        
        try
        {
            final Long id = Long.parseLong(attachmentId);
            final Attachment att = attMgr.getAttachment(id);
            //38/39: delete all/own attachments
            if (!ComponentAccessor.getPermissionManager().hasPermission(38, att.getIssue(), appUser)
                && !(ComponentAccessor.getPermissionManager().hasPermission(39, att.getIssue(), appUser) && appUser.getKey().equalsIgnoreCase(att.getAuthorKey())))
            {
                return null;
            }
            attMgr.deleteAttachment(att);
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        // The reload runs outside the try, so a failure while loading the issue data is not caught
        // here.
        return getDetailedIssueData(appUser,issueKey,thumbnailManager);
    }

    /**
     * Counts an issue as resolved as soon as a resolution is set, whatever its status.
     */
    private Boolean IsIssueResolved(Issue issue)
    {
        Resolution res = issue.getResolution();

        if(res==null)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private String getStatusCSSClass(String statusName){
        switch(statusName.toLowerCase()){
            case "in progress":
            case "indeterminate":
                return "issue-status-progress";
            case "done":
            case "complete":
                return "issue-status-done";
            default:
                return "issue-status-todo";
        }
    }

    /**
     * Wraps a project as ProjectList. When the lead key resolves to no user, the lead username and
     * display name are empty strings.
     */
    public ProjectList listProject(Project project)
    {
        ApplicationUser lead = ComponentAccessor.getUserManager().getUserByKey(project.getLeadUserKey());
        ProjectList projData = new ProjectList(project.getKey(),project.getName(),"",lead==null?"":lead.getUsername(),lead==null?"":lead.getDisplayName(),project.getUrl(),project.getId(), false ,"","");
        // The avatar URL is relative, built from the project id and avatar id at small size.
        projData.setProjectAvatarURL("secure/projectavatar?pid="+project.getId()+"&avatarId="+project.getAvatar().getId()+"&size=small");

        return projData;
    }

    /**
     * Maps an application user to UserData. For a null user, the first field, which otherwise
     * holds the user key, gets the anonymous avatar id, and the display name is the translated
     * unassigned label.
     */
    public UserData getUserData(ApplicationUser user){
         if(user==null)
        {
            Long avatarID = ComponentAccessor.getAvatarManager().getAnonymousAvatarId();

            return new UserData(avatarID.toString(),"",i18helper.getText("de.rallalor.wiki.user.unassigned") ,"");
        }
        else
        {
            URI avatarUri = ComponentAccessor.getAvatarService().getAvatarURL(user, user);
            UserData uData=new UserData(user.getKey(),user.getUsername(),user.getDisplayName(),user.getEmailAddress());
            // Appends a size parameter to the URL returned by the avatar service.
            uData.setAvatarURI(avatarUri.toString()+"&size=xsmall");
            return uData;
        }
    }

    /**
     * Writes the new description through IssueService so that validation applies. Returns true
     * only when both validation and update succeed; otherwise it prints the reason and returns
     * false.
     */
    public Boolean updateIssueDescription(ApplicationUser user,String issueKey,String description)
    {
        Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);
        String message="";
        if (issue!=null)
        {
            final IssueInputParametersImpl inputParameters = new IssueInputParametersImpl();
            inputParameters.setDescription(description);
            final IssueService.UpdateValidationResult updateValidation = issueService.validateUpdate(user, issue.getId(), inputParameters);
            if (updateValidation.isValid())
            {
                final IssueService.IssueResult result = issueService.update(user, updateValidation); //this updates the issue in db
                if (result.isValid())
                {
                    // ok
                    return true;
                }
                message="MiniWiki updateIssueDescription, result.isValid() is false";
            }
            else
            {
                message="MiniWiki updateIssueDescription, updateValidation.isValid() is false";
                System.out.println(updateValidation.getErrorCollection());
            }
        }
        else
        {
            message="MiniWiki updateIssueDescription, issue= "+ issueKey + " is null";
        }
        System.out.println(message);
        return false;
    }

    /**
     * Renders the current description with the same renderer lookup as listDetailedIsssueData.
     * Returns an empty string for an unknown key, a missing renderer or a blank rendering.
     */
    public String getDescriptionHtml(String issueKey)
    {
        final Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);
        if(issue==null) return "";
        String html = "";
        JiraRendererPlugin wikiRenderer = null;
        FieldLayoutItem fieldLayoutItem =
        ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("description");
        if (fieldLayoutItem != null) {
            String rendererType = fieldLayoutItem.getRendererType();
            RendererManager renderManager = ComponentAccessor.getRendererManager();
            wikiRenderer = renderManager.getRendererForType(rendererType);
        }
        if (wikiRenderer != null) {  //render wiki content
            String renderedContent =
            wikiRenderer.render(issue.getDescription(), issue.getIssueRenderContext());
            if (StringUtils.isNotBlank(renderedContent)) {
                html=renderedContent;
            }
        }
        return html;
    }

    /**
     * Returns the new summary when the update succeeds, and the unchanged old summary when
     * validation or the update fails. Returns an empty string when no issue has that key.
     */
    public String updateSummary(ApplicationUser user,String key, String summary)
    {
        Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(key);
        if (issue!=null)
        {
            // Read before the update so that the failure path can return it.
            String oldSummary = issue.getSummary();
            final IssueInputParametersImpl inputParameters = new IssueInputParametersImpl();
            inputParameters.setSummary(summary);
            final IssueService.UpdateValidationResult updateValidation = issueService.validateUpdate(user, issue.getId(), inputParameters);
            if (updateValidation.isValid())
            {
                final IssueService.IssueResult result = issueService.update(user, updateValidation); //this updates the issue in db
                if (result.isValid())
                {
                    // ok
                    return summary;
                }
            }
            return oldSummary;
        }
        else
        {
            return "";
        }
    }

    /**
     * Maps a status category colour name to a hex colour, ignoring case. Example: "Yellow" gives
     * #ffd351, and any unknown name gives #d9d9d9.
     */
    private String chooseIssueStatusColor(String color)
    {
        if(color.toLowerCase().equals("blue-gray")) return "#4a6785";
        if(color.toLowerCase().equals("yellow")) return "#ffd351";
        if(color.toLowerCase().equals("green")) return "#14892c";
        return "#d9d9d9";
    }
}
