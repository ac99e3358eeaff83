/*
 * Serves the pages of a per-project wiki inside Jira: the project dashboard, viewing and editing
 * an issue's or the project's description, and the attachment and comment tabs of an issue,
 * including adding and editing comments, plus a parent list for new entries. Each command first
 * calls buildCommons, which reads projectKey from the request, ensures the project has a wiki
 * record and syncs its entries. Issue-based commands then call buildIssueCommons, which loads the
 * issue, its edit fields, counts and breadcrumb. Results stay in fields that the views read
 * through the getters, and the returned string picks the view. buildIssueCommons reads the
 * external flag that buildCommons or doShowIssue sets, so it must run after them.
 */
package eu.rallalor.wiki.webwork;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.FileSize;
import com.atlassian.gzipfilter.org.apache.commons.lang.StringUtils;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.comment.CommentService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.customfields.OperationContext;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.rest.FieldHtmlFactory;
import com.atlassian.jira.issue.fields.rest.json.beans.FieldHtmlBean;
import com.atlassian.jira.issue.operation.IssueOperation;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.plugin.renderer.JiraRendererModuleDescriptor;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.message.I18nResolver;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.init.WikiConstants;
import eu.rallalor.wiki.json.WikiEntry;
import eu.rallalor.wiki.service.AttachmentBlockContextProvider;
import eu.rallalor.wiki.service.DomService;
import eu.rallalor.wiki.service.WikiAoService;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Commands answer both GET and POST. Implementing OperationContext lets the action pass itself to
 * FieldHtmlFactory.getEditFields, which then reads getFieldValuesHolder and getIssueOperation
 * below.
 */
@SupportedMethods({ RequestMethod.GET, RequestMethod.POST })
public class WikiWebwork extends JiraWebActionSupport implements OperationContext {

	private final DomService domService;
	// Built in the constructor on top of ActiveObjects and the query service, not injected.
	private final WikiAoService wikiAoService;
	private final WikiQueryService wikiQueryService;
	private final FieldHtmlFactory fieldHtmlFactory;
	private final AttachmentBlockContextProvider attachmentBlockContextProvider;
    private String title;
	private String projectName;
	private String descriptionHtml;
	private String projectDescriptionHtml;
	private String parentEntry;
	private String projectKey;
    private String pageTitle;
    private String issueKey;
    // Parent choices for a new entry, filled by doAddEntry as titles prefixed with one dash per
    // tree level.
    private List<String> entries;
    private String projectId;
	private int commentCount;
    private String attachmentPath;
	private int attachmentCount;
    private List<Attachment> attachments;
    private String issueId;
    private String avatarId;
    private ProjectWikiObj projectWikiObj;
    private FieldLayoutManager fieldLayoutManager;
    private Issue issue;
    private RendererManager rendererManager;
	// Empty map handed out as the OperationContext field values holder.
	private final Map<String, Object> fieldValuesHolder = new HashMap<String, Object>();
	private FieldLayoutItem fieldLayoutItem;
	private List<FieldHtmlBean> issueFields;
	private List<Comment> comments;
	private AttachmentBlockContextProvider.IconGenerator iconGenerator;
	private FileSize fileSizeFormatter;
	private boolean hasAttachments;
	private String openSquareBacket;
	private String closeSquareBracket;
	private List<AttachmentBlockContextProvider.SimpleAttachment> imageAttachments;
	private String fullBaseUrl;
	private List<AttachmentBlockContextProvider.SimpleAttachment> fileAttachments;
	private Integer maximumNumberOfZipEntriesToShow;
	private List<Issue> breadCrumbList;
	// Marks that the shown key belongs to a project other than projectKey; buildCommons,
	// doShowIssue and buildIssueCommons read or set it.
	private boolean external;
	private String externalProjectName;
	private String externalProjectKey;
	// An empty or null value means a new comment is being written; a number means an existing
	// comment is being edited.
	private String editedCommentID;
	private String comment;
	private String addEditCommentTitle;
	private CommentService commentService;
	private final I18nResolver i18n;
	// Referer header of the comment form request, kept so the form can post it back as refererLink
	// for the redirect after saving.
	private String refererLink;
    // Renderer fields are filled by buildProjectCommons or doShowAddEditComment for the editor in
    // the view; they stay null when no matching renderer is found.
    private JiraRendererPlugin renderer;
    private JiraRendererModuleDescriptor rendererDescriptor;
    private Map rendererMap;
    private String renderType;

    // Injected by the plugin container. attachments, comment and editedCommentID start as empty
    // values so views read empty content, not null, before a command fills them.
    public WikiWebwork(DomService domService,
                       ActiveObjects ao,
                       WikiQueryService wikiQueryService,
                       FieldLayoutManager fieldLayoutManager,
                       RendererManager rendererManager,
                       FieldHtmlFactory fieldHtmlFactory,
                       AttachmentBlockContextProvider attachmentBlockContextProvider,CommentService commentService,I18nResolver i18n) {
   		this.attachmentBlockContextProvider = attachmentBlockContextProvider;
        this.fieldLayoutManager=fieldLayoutManager;
        this.commentService = commentService;
        this.i18n = i18n;
        this.rendererManager = rendererManager;
		this.fieldHtmlFactory = fieldHtmlFactory;
	    this.wikiAoService = new WikiAoServiceImpl(ao,wikiQueryService);
	    this.domService = domService;
        this.wikiQueryService = wikiQueryService;
        this.attachments = new ArrayList<Attachment>();
		this.comment = "";
        this.editedCommentID = "";
    }

	private final static Logger log = LoggerFactory.getLogger(eu.rallalor.wiki.webwork.WikiWebwork.class);

	// Runs the default command of JiraWebActionSupport; the wiki pages are reached through the do*
	// commands.
	@Override
	public String execute() throws Exception {
		return super.execute();
	}

	// issueKey and projectKey here are the bound request parameters. A key that does not start
	// with projectKey is shown read-only through doShowIssue. Otherwise a key equal to projectKey,
	// ignoring case, edits the project description, and any other key edits the issue description.
	// Example with projectKey ABC: ABC-12 takes the issue branch and ABC the project branch. abc
	// fails the case-sensitive prefix test and is shown read-only.
	public String doEditIssue() {
        if(!issueKey.startsWith(projectKey)) { return doShowIssue(); }
		buildCommons(super.getHttpRequest());
		if(issueKey.equalsIgnoreCase(projectKey)) { //project as entry
			buildProjectCommons(super.getHttpRequest());
		}
		else { //issue as entry
        buildIssueCommons(super.getHttpRequest());
			for(FieldHtmlBean bean : issueFields) {
			// Matches each field's label against the display name of the description field and
			// keeps that field's edit HTML. If several labels match, the last one wins.
			// fieldLayoutItem must be non-null here.
			if (bean.getLabel().equals(fieldLayoutItem.getOrderableField().getName())) {
            	descriptionHtml = bean.getEditHtml();
				}
			}
		}
        return "editIssue";
    }

	// Loads the stored project description and picks the first active renderer whose type is
	// atlassian-wiki-renderer, compared without case. If none is active, renderer stays null and
	// the descriptor and map are not set.
	private void buildProjectCommons(HttpServletRequest httpRequest) {
		this.projectDescriptionHtml = wikiAoService.getProjectDescription(projectKey);
		for(JiraRendererPlugin renders : this.rendererManager.getAllActiveRenderers()) {
			if("atlassian-wiki-renderer".equalsIgnoreCase(renders.getRendererType())) {
				this.renderer = renders;
				this.renderType = renders.getRendererType();
				break;
		}
		}
		if (this.renderer != null) {
			this.rendererDescriptor = renderer.getDescriptor();
			this.rendererMap = new HashMap();
		}
    }


	// Reads issueKey again from the request, replacing the bound value. The key must name an
	// existing issue, because a null result from getIssueObject fails on the next line. Sets
	// pageTitle to key plus summary, for example "ABC-12 Login page", which replaces the project
	// name buildCommons put there.
	private void buildIssueCommons(HttpServletRequest httpRequest) {
		this.issueKey = super.getHttpRequest().getParameter("issueKey");
        this.issue = ComponentAccessor.getIssueManager().getIssueObject(issueKey);
        this.issueId = Long.toString(issue.getId());
        this.fieldLayoutItem = fieldLayoutManager.getFieldLayout(issue).getFieldLayoutItem("description");
        // The action serves as both operation context and action, so field HTML is built for the
        // edit operation.
        this.issueFields = fieldHtmlFactory.getEditFields(super.getLoggedInApplicationUser(), this, this, issue, false);
        this.pageTitle = this.issueKey + " " + this.issue.getSummary();
		this.commentCount = ComponentAccessor.getCommentManager().getComments(issue).size();
		this.attachmentCount = ComponentAccessor.getAttachmentManager().getAttachments(issue).size();
		// For an entry from another project, the external name and key come from the issue's own
		// project and replace what buildCommons set.
		if(external) { this.externalProjectName = this.issue.getProjectObject().getName(); this.externalProjectKey = this.issue.getProjectObject().getKey(); }
		buildBreadcrumb();
						}

	// Needs issue and issueKey from buildIssueCommons. The key list from domService is walked
	// backwards, then the current issue is added last. Example: keys [P-5, P-2] give j=1 then j=0,
	// so the crumbs are P-2, P-5, then the current issue.
	private void buildBreadcrumb() {
		breadCrumbList = new ArrayList<Issue>();
		List<String> keys =  domService.getRelevantTreePartsKeyList(wikiAoService.getEntryForIssue(issueKey));
		for (int i=0;i<keys.size();i++) {

			int j = (keys.size()-i)-1;
			Issue pIssue = ComponentAccessor.getIssueManager().getIssueObject(keys.get(j));
			breadCrumbList.add(pIssue);
					}
		breadCrumbList.add(issue);
		}

	// Project branch: stores the projectDescriptionHtml parameter as the project description and
	// queues an inline redirect to the board with a success message. Issue branch: validates and
	// applies a description-only update as the logged-in user and queues a redirect with success
	// or error text. When validation fails, no redirect is queued. Every path returns the tree
	// view.
	public String doSaveIssue() {
		buildCommons(super.getHttpRequest());
		if(issueKey.equalsIgnoreCase(projectKey)) { //project as entry
			buildProjectCommons(super.getHttpRequest());
			wikiAoService.setProjectDescription(projectKey,super.getHttpRequest().getParameter("projectDescriptionHtml"));
			super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+projectKey,i18n.getText("de.rallalor.wiki.java.webwork.the-entry-has-been-successful-edited"),MessageType.SUCCESS,true,null);
			return "tree";
		}
		else { //issue as entry
		buildIssueCommons(super.getHttpRequest());
		IssueService issueService = ComponentAccessor.getIssueService();
		IssueService.IssueResult issueResult = issueService.getIssue((ApplicationUser) null,issueKey);
		issueResult.getIssue();
		// Only the description is put into the input parameters, so the update touches only that
		// field.
		IssueInputParameters issueInputParameters = issueService.newIssueInputParameters();
		issueInputParameters.setDescription(super.getHttpRequest().getParameter("description"));
		IssueService.UpdateValidationResult updateValidationResult = issueService.validateUpdate(super.getLoggedInUser(),issue.getId(),issueInputParameters);
		if(updateValidationResult.isValid()) {
			IssueService.IssueResult updateResult = issueService.update(super.getLoggedInUser(),updateValidationResult);
			if(updateResult.isValid()) {
				super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiBoard.jspa?projectKey=" + projectKey + "&issueKey=" + issueKey,i18n.getText("de.rallalor.wiki.java.webwork.the-entry-has-been-successful-edited"),MessageType.SUCCESS,true,null);
				return "tree";
			}
			else {
				super.returnCompleteWithInlineRedirectAndMsg("/secure/WikiBoard.jspa?projectKey=" + projectKey + "&issueKey=" + issueKey,i18n.getText("de.rallalor.wiki.java.webwork.update-failed"),MessageType.ERROR,true,null);
			}
			}
			}
		return "tree";
    }

	// Guards first: anonymous users go to login and an invalid license goes to the license page.
	// An empty key, or a key naming a project, shows the dashboard; a project other than
	// projectKey is flagged external. Otherwise the issue is loaded and its description is
	// rendered with the field's renderer, or its raw text is used when the layout has no
	// description item. An inline redirect back to the board is then queued.
	@Deprecated
    public String doShowIssue() {
        ApplicationUser user = getLoggedInApplicationUser();
        if (user == null)
        {
            // The original query string travels in os_destination so login returns to the same
            // page. Example: projectKey=ABC&issueKey=ABC-1 becomes the URL-encoded
            // /secure/WikiBoard.jspa?projectKey=ABC&issueKey=ABC-1.
            final String qs = getHttpRequest().getQueryString();
            if (qs == null || qs.length() == 0)
            {
                final String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiBoard.jspa");
                return getRedirect(url);
            }
            else
            {
                final String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiBoard.jspa?" + qs);
                return getRedirect(url);
            }
        }
        // Static license flag held in WikiConstants and checked on each guarded command.
        if(!WikiConstants.IS_LICENSE_VALID) {
            final String url = "/WikiSearch!license.jspa";
            return getRedirect(url);
        }
		boolean issueIsProject = false;
		if(ComponentAccessor.getProjectManager().getProjectByCurrentKey(issueKey) != null) { 
			issueIsProject = true; 
		} //project
		if(issueKey== null || issueKey.equals("") || issueIsProject) {
			if(issueIsProject) {
				Project p = ComponentAccessor.getProjectManager().getProjectByCurrentKey(issueKey);
				if(!p.getKey().equals(projectKey)) {
					external = true;
				}
			} 
            return doDefault();
        } else if(!issueKey.startsWith(projectKey)) { 
			external = true;
		} //external
        buildCommons(super.getHttpRequest());
		// After buildCommons, projectKey holds the request parameter; an issueKey parameter equal
		// to it means the project itself, so the dashboard is shown.
		if (projectKey.equals(super.getHttpRequest().getParameter("issueKey"))){
			return doDefault();
		}
        buildIssueCommons(super.getHttpRequest());


        // descriptionHtml is replaced only by non-blank content; otherwise it keeps its earlier
        // value, which starts as null.
        if (fieldLayoutItem != null)
        {
            final String renderedContent = rendererManager.getRenderedContent(fieldLayoutItem, issue);
            if (StringUtils.isNotBlank(renderedContent))
            {
                descriptionHtml = renderedContent;
            }
        }
        else {
        if (StringUtils.isNotBlank(issue.getDescription()))
            {
                descriptionHtml = issue.getDescription();
            }
        }
        super.returnCompleteWithInlineRedirect("/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+issueKey);
        return "tree";
    }

    // Dashboard command with the same login and license guards as doShowIssue, in the same order,
    // before loading the project data.
    public String doDefault() {
        ApplicationUser user = getLoggedInApplicationUser();
        if (user == null)
        {
            final String qs = getHttpRequest().getQueryString();
            if (qs == null || qs.length() == 0)
            {
                final String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiBoard.jspa");
                return getRedirect(url);
            }
            else
            {
                final String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiBoard.jspa?" + qs);
                return getRedirect(url);
            }
        }
        if(!WikiConstants.IS_LICENSE_VALID) {
            final String url = "/WikiSearch!license.jspa";
            return getRedirect(url);
        }
        this.buildCommons(super.getHttpRequest());
        return "dashboard";
    }

    // Builds the project's wiki tree and flattens it into entries in pre-order: the root title
    // first, then each descendant with one dash per level. Example: root Wiki with child Setup,
    // which has child Install, gives [Wiki, -Setup, --Install].
    public String doAddEntry() {
        this.buildCommons(super.getHttpRequest());
		this.entries = new ArrayList<String>();
		WikiEntry wiki = domService.buildTreeStructure(projectWikiObj,"",false);
		this.entries.add(wiki.getTitle());
		String prefix = "-";
		if (wiki.getChildren() != null && wiki.getChildren().size()>0) {
			buildParentOptions(wiki,prefix);
		}
	return "addEntry";
}

	// Recursive pre-order walk; each level adds one dash to the prefix. Leaves stop the recursion
	// through the null-or-empty children check.
	private void buildParentOptions(WikiEntry entry,String prefix) {
		for(WikiEntry e : entry.getChildren()) {
			entries.add(prefix+e.getTitle());
			if(e.getChildren()!=null && e.getChildren().size()>0) {
			buildParentOptions(e,prefix+"-");
			}
		}
}

	// The external check runs before projectKey is reread, so it compares the bound issueKey with
	// the bound projectKey. The projectKey request parameter must name an existing project, since
	// each lookup dereferences the result. A project visited for the first time gets a wiki record
	// here, and entries are synced on every call.
	private void buildCommons(HttpServletRequest httpRequest) {
		if(issueKey != null && projectKey!= null) {
			if((!issueKey.startsWith(projectKey))) {
				external = true;
			}
		}
		projectKey = httpRequest.getParameter("projectKey");
		projectId = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectKey).getId().toString();
        avatarId = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectKey).getAvatar().getId().toString();
		this.projectWikiObj = wikiAoService.getWikiForProject(projectKey);
		if(projectWikiObj == null ) { this.projectWikiObj = wikiAoService.addProjectWiki(projectKey); }
		// pageTitle starts as the name of the project tied to the wiki; buildIssueCommons may
		// replace it.
		this.pageTitle = wikiAoService.getProjectForWiki(projectWikiObj).getName();
		projectName =  ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectKey).getName();
		wikiAoService.syncWikiEntries(projectKey);
		//external commons
		if(external) {
			// Only a key that names a whole project fills the external fields here; for an issue
			// key, buildIssueCommons fills them.
			if(ComponentAccessor.getProjectManager().getProjectByCurrentKey(issueKey) != null) {
			externalProjectName =  ComponentAccessor.getProjectManager().getProjectByCurrentKey(issueKey).getName();
			externalProjectKey = issueKey;
			}
		}
	}

	// After loading the issue, users without Browse Projects permission on it are sent back to the
	// board. For this view descriptionHtml holds the edit HTML of the field whose id is
	// attachment, not the description.
	public String doShowAttachments() {
		this.buildCommons(super.getHttpRequest());
		this.buildIssueCommons(super.getHttpRequest());
		if(!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, getLoggedInApplicationUser())) { return getRedirect("/secure/WikiBoard.jspa?projectKey=" + projectKey); }
		this.buildAttachmentCommons();
        this.attachmentPath = ComponentAccessor.getAttachmentPathManager().getAttachmentPath();
		attachments = ComponentAccessor.getAttachmentManager().getAttachments(issue);
		for(FieldHtmlBean bean : issueFields) { 
			if(bean.getId().equals("attachment")) {
            	descriptionHtml = bean.getEditHtml();
        	}
		}
		return "attachments";
	}

	// Seeds the provider context with the request and the issue, which must already be loaded, and
	// copies the returned entries into fields for the view. The map must contain hasAttachments,
	// because the cast unboxes it to boolean and fails on null. A value of another type fails its
	// cast.
	private void buildAttachmentCommons() {

		Map<String, Object> context = new HashMap<String, Object>();
		context.put("request", super.getHttpRequest());
		context.put("issue", issue);
		context = attachmentBlockContextProvider.getContextMap(context);
		
		this.iconGenerator = (AttachmentBlockContextProvider.IconGenerator) context.get("iconGenerator");
		this.fileSizeFormatter = (FileSize) context.get("fileSizeFormatter");
		this.hasAttachments = (boolean) context.get("hasAttachments");
		this.openSquareBacket = (String) context.get("openSquareBracket");
		this.closeSquareBracket = (String) context.get("closeSquareBracket");
		this.imageAttachments =  (List<AttachmentBlockContextProvider.SimpleAttachment>) context.get("imageAttachments");
		this.fileAttachments = (List<AttachmentBlockContextProvider.SimpleAttachment>) context.get("fileAttachments");
		this.maximumNumberOfZipEntriesToShow = (Integer) context.get("maximumNumberOfZipEntriesToShow");
		this.fullBaseUrl  = (String) context.get("fullBaseUrl");
	}

	// Same permission gate as the attachments tab; the view then gets every comment of the issue
	// from the comment manager.
	public String doShowComments() {
		this.buildCommons(super.getHttpRequest());
		this.buildIssueCommons(super.getHttpRequest());
		if(!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, getLoggedInApplicationUser())) { return getRedirect("/secure/WikiBoard.jspa?projectKey=" + projectKey); }
		comments = ComponentAccessor.getCommentManager().getComments(issue);
		return "comments";
	}

	// Tree, connections, configure and picker commands load nothing and only pick their view; the
	// view sees only fields bound from the request.
	public String doShowTreeStructure() {
		return "tree";
 	}

	public String doShowConnections() {
		return "connections";
 	}

	// A non-empty commentID parameter opens the form to edit that comment, loaded as the logged-in
	// user; no parameter opens an empty form for a new comment. The editor renderer follows the
	// renderer type set on the issue's comment field. If the ID is not a number or loading fails,
	// the error is printed and comment keeps its earlier value, while the title still reads as an
	// edit.
	public String doShowAddEditComment()
	{
	    buildCommons(super.getHttpRequest());
		buildIssueCommons(super.getHttpRequest());
		this.refererLink = super.getHttpRequest().getHeader("referer");
		this.editedCommentID = super.getHttpRequest().getParameter("commentID");

		// The issue's field layout must have a comment item; its renderer type may match no
		// renderer, which leaves the renderer fields null.
		FieldLayoutItem fieldLayoutItemComment = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("comment");
		this.renderType = fieldLayoutItemComment.getRendererType();
		this.renderer = this.rendererManager.getRendererForType(this.renderType);
		if (this.renderer != null) {
			this.rendererDescriptor = this.renderer.getDescriptor();
			this.rendererMap = new HashMap();
		}

		if(this.editedCommentID != null && this.editedCommentID.length() != 0)
		{
			this.addEditCommentTitle = i18n.getText("de.rallalor.wiki.text.common.edit-comment");
			try
			{
				Long commentID = Long.parseLong(this.editedCommentID);
				Comment editedComment = commentService.getCommentById(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(), commentID, new SimpleErrorCollection());
				this.comment = editedComment.getBody();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			this.addEditCommentTitle = i18n.getText("de.rallalor.wiki.javascipt.comment-an-issue");
			this.comment = "";
		}
		return "addEditComment";
	}

	// Reads commentID, commentBox and refererLink from the form. An empty commentID creates a
	// comment and a numeric one updates that comment, each after validation as the logged-in user.
	// The refererLink parameter is required, because it is read before the try block. A redirect
	// to it with a success or error message is always queued.
	public String doSaveAddEditComment()
	{
		this.buildCommons(super.getHttpRequest());
		this.buildIssueCommons(super.getHttpRequest());

		this.editedCommentID = super.getHttpRequest().getParameter("commentID");
		String commentBody = super.getHttpRequest().getParameter("commentBox");
		String redirectLink = super.getHttpRequest().getParameter("refererLink");

		ApplicationUser user = getLoggedInApplicationUser();
		String message = "";
		MessageType messageType = MessageType.SUCCESS;

		// Makes the redirect land on the comment tab, matching without case. A link with no
		// activeTab gets &activeTab=comment appended. ...&ActiveTab=Attachment becomes
		// ...&activeTab=comment, with Pattern.quote keeping & and = literal. Other tabs are left
		// unchanged.
		if(!redirectLink.toLowerCase().contains("&activetab="))
		{
			redirectLink += "&activeTab=comment";
		}
		else if(redirectLink.toLowerCase().contains("&activetab=attachment"))
		{
			redirectLink = redirectLink.replaceAll("(?i)" + Pattern.quote("&activetab=attachment"), "&activeTab=comment");
		}

		// Any exception, for example a non-numeric commentID, is printed and turned into the
		// add-error message instead of breaking the redirect.
		try
		{
			if(this.editedCommentID != null && this.editedCommentID.length() != 0)
			{
				Long commentID = Long.parseLong(this.editedCommentID);
				CommentService.CommentParameters.CommentParametersBuilder builder = CommentService.CommentParameters.builder();
				// Update parameters also carry the current user as author and the current time as
				// created date.
				CommentService.CommentParameters params = builder.author(user).body(commentBody).created(new Date()).issue(issue).build();
				CommentService.CommentUpdateValidationResult result = commentService.validateCommentUpdate(user, commentID, params);
				if(result.isValid())
				{
					// The last argument is dispatchEvent: updates here fire no event, while
					// creations below do.
					commentService.update(user, result, false);
					message = i18n.getText("wiki-board-comment-modified");
				}
				else
				{
					message = i18n.getText("wiki-board-comment-addError");
					messageType = MessageType.ERROR;
				}
			}
			else
			{
				CommentService.CommentParameters.CommentParametersBuilder builder = CommentService.CommentParameters.builder();
				CommentService.CommentParameters params = builder.author(user).body(commentBody).created(new Date()).issue(issue).build();
				CommentService.CommentCreateValidationResult result = commentService.validateCommentCreate(user, params);
				if(result.isValid())
				{
					commentService.create(user, result, true);
					message = i18n.getText("wiki-board-comment-added");
				}
				else
				{
					message = i18n.getText("wiki-board-comment-addError");
					messageType = MessageType.ERROR;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			message = i18n.getText("wiki-board-comment-addError");
			messageType = MessageType.ERROR;
		}

		// The redirect is queued on success and failure alike, so the user returns to the page in
		// refererLink.
		super.returnCompleteWithInlineRedirectAndMsg(redirectLink, message, messageType, true, null);
		return "addEditComment";
	}

	public String doConfigure() {
		return "configure";
	}

	public String doShowUserAndGroupPicker() {
		return "userandgrouppicker";
	}

	public String doShowConfigProjectPicker() {
		return "configprojectpicker";
	}

	public String getProjectKey() {
		return projectKey;
	}

	// WebWork calls setters like this one from request parameters before a command runs, which is
	// how the commands first see projectKey and issueKey.
	public void setProjectKey(String projectKey) {
		 this.projectKey = projectKey;
	}

	public String getProjectId() {
	    return projectId;
	}

	public void setProjectId(String projectId) {
		 this.projectId = projectId;
	}

    public String getAvatarId() {
	    return avatarId;
	}

	public void setAvatarId(String avatarId) {
		 this.avatarId = avatarId;
	}

	public String getParentEntry() {
		 return parentEntry;
	}

	public void setParentEntry(String parentEntry) {
		 this.parentEntry = parentEntry;
	}

	public String getTitle() {
		 return title;
	}

	public void setTitle(String title) {
		 this.title = title;
	}

	public List<String> getEntries() {
      return entries;
	}

	public void setEntries(List<String> entries) {
		 this.entries = entries;
	}

    public String getIssueKey() {
        return issueKey;
    }

    public void setIssueKey(String issueKey) {
        this.issueKey = issueKey;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

    public String getIssueId() {
        return issueId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

	// Part of OperationContext; getEditFields receives this shared map.
	public Map getFieldValuesHolder() {
        return fieldValuesHolder;
    }

    // Tells the field HTML factory to build fields for editing an issue.
    @Override
    public IssueOperation getIssueOperation() {
        return IssueOperations.EDIT_ISSUE_OPERATION;
    }

	public List<FieldHtmlBean> getIssueFields() {
        return issueFields;
    }

    public void setIssueFields(List<FieldHtmlBean> issueFields) {
        this.issueFields = issueFields;
    }

    public String getPageTitle() {
 return pageTitle;
}

public void setPageTitle(String pageTitle) {
 this.pageTitle = pageTitle;
}

	public int getAttachmentCount() {
		 return attachmentCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		 this.attachmentCount = attachmentCount;
	}

	public int getCommentCount() {
		 return commentCount;
	}

	public void setCommentCount(int commentCount) {
		 this.commentCount = commentCount;
	}
public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.attachments = attachments;
	}
	public String getAttachmentPath() {
        return attachmentPath;
	}
	public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
	}

	public List<Comment> getComments() {
		 return comments;
	}

	public void setComments(List<Comment> comments) {
		 this.comments = comments;
	}
	public AttachmentBlockContextProvider.IconGenerator getIconGenerator() {
		 return iconGenerator;
	}

	public void setIconGenerator(AttachmentBlockContextProvider.IconGenerator iconGenerator) {
		 this.iconGenerator = iconGenerator;
	}
	public FileSize getFileSizeFormatter() {
		 return fileSizeFormatter;
	}

	public void setFileSizeFormatter(FileSize fileSizeFormatter) {
		 this.fileSizeFormatter = fileSizeFormatter;
	}

	public boolean isHasAttachments() {
		 return hasAttachments;
	}

	public void setHasAttachments(boolean hasAttachments) {
		 this.hasAttachments = hasAttachments;
	}

	public String getOpenSquareBacket() {
		 return openSquareBacket;
	}

	public void setOpenSquareBacket(String openSquareBacket) {
		 this.openSquareBacket = openSquareBacket;
	}

	public String getCloseSquareBracket() {
		 return closeSquareBracket;
	}

	public void setCloseSquareBracket(String closeSquareBracket) {
		 this.closeSquareBracket = closeSquareBracket;
	}
	public List<AttachmentBlockContextProvider.SimpleAttachment> getImageAttachments() {
        return imageAttachments;
	}
	public void setImageAttachments(List<AttachmentBlockContextProvider.SimpleAttachment> imageAttachments) {
        this.imageAttachments = imageAttachments;
	}
	public String getFullBaseUrl() {
        return fullBaseUrl;
	}
	public void setFullBaseUrl(String fullBaseUrl) {
        this.fullBaseUrl = fullBaseUrl;
	}
	public List<AttachmentBlockContextProvider.SimpleAttachment> getFileAttachments() {
		 return fileAttachments;
	}

	public void setFileAttachments(List<AttachmentBlockContextProvider.SimpleAttachment> fileAttachments) {
		 this.fileAttachments = fileAttachments;
	}

	public Integer getMaximumNumberOfZipEntriesToShow() {
		 return maximumNumberOfZipEntriesToShow;
	}

	public void setMaximumNumberOfZipEntriesToShow(Integer maximumNumberOfZipEntriesToShow) {
		 this.maximumNumberOfZipEntriesToShow = maximumNumberOfZipEntriesToShow;
	}
	// Views read the breadcrumb built by buildBreadcrumb through this accessor.
	public List<Issue> getbreadCrumbList() {
		 return breadCrumbList;
	}

	public void setBreadCrumbList(List<Issue> breadCrumbList) {
		 this.breadCrumbList = breadCrumbList;
	}

	public String getProjectName() {
		 return projectName;
	}

	public void setProjectName(String projectName) {
		 this.projectName = projectName;
	}

	public boolean isExternal() {
		 return external;
	}

	public void setExternal(boolean external) {
		 this.external = external;
	}
	public String getExternalProjectName() {
		 return externalProjectName;
	}

	public void setExternalProjectName(String externalProjectName) {
		 this.externalProjectName = externalProjectName;
	}

	public String getExternalProjectKey() {
		 return externalProjectKey;
	}

	public void setExternalProjectKey(String externalProjectKey) {
		 this.externalProjectKey = externalProjectKey;
	}

	public String getEditedCommentID()
	{
		return this.editedCommentID;
	}

	public void setEditedCommentID(String value)
	{
		this.editedCommentID = value;
    }

	public String getComment()
	{
		return this.comment;
	}

	public void setComment(String value)
	{
		this.comment = value;
    }

	public String getAddEditCommentTitle()
	{
		return this.addEditCommentTitle;
	}

	public void setAddEditCommentTitle(String value)
	{
		this.addEditCommentTitle = value;
    }

	public String getRefererLink()
	{
		return this.refererLink;
	}

	public void setRefererLink(String value)
	{
		this.refererLink = value;
    }

    public JiraRendererModuleDescriptor getRendererDescriptor()
    {
        return this.rendererDescriptor;
    }

    public void setRendererDescriptor(JiraRendererModuleDescriptor value)
    {
        this.rendererDescriptor = value;
    }

    public Map getRendererMap()
    {
        return this.rendererMap;
    }

    public void setRendererMap(Map value)
    {
        this.rendererMap = value;
    }

    public String getRenderType()
    {
        return this.renderType;
    }

    public void setRenderType(String value)
    {
        this.renderType = value;
    }

	// Filled by buildProjectCommons with the stored project description for the project edit view.
	public String getProjectDescriptionHtml() {
		 return projectDescriptionHtml;
	}

	public void setProjectDescriptionHtml(String projectDescriptionHtml) {
		 this.projectDescriptionHtml = projectDescriptionHtml;
	}
}
