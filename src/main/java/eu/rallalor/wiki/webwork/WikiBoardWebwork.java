/*
 * Builds the page model for a wiki board view of a project, optionally focused on one issue or on
 * a second project. execute reads the projectKey, issueKey and activeTab request parameters and
 * picks one of several display modes. It then fills a WikiBoardGui with project data, permission
 * flags, status and folder count. For issue views it also gathers the issue's description,
 * comments, breadcrumb trail and attachment data into fields that the template reads through the
 * getters. Wiki entries of the projects involved are synchronised before display, and the action
 * also serves as an OperationContext.
 */
package eu.rallalor.wiki.webwork;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.FileSize;
import com.atlassian.gzipfilter.org.apache.commons.lang.StringUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.datetime.DateTimeFormatter;
import com.atlassian.jira.datetime.DateTimeStyle;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.comments.Comment;
import com.atlassian.jira.issue.customfields.OperationContext;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.fields.rest.FieldHtmlFactory;
import com.atlassian.jira.issue.operation.IssueOperation;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.init.WikiConstants;
import eu.rallalor.wiki.service.AttachmentBlockContextProvider;
import eu.rallalor.wiki.service.AttachmentBlockContextProvider.IconGenerator;
import eu.rallalor.wiki.service.AttachmentBlockContextProvider.SimpleAttachment;
import eu.rallalor.wiki.service.DomService;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;
import eu.rallalor.wiki.webwork.gui.CommentGuiEntity;
import eu.rallalor.wiki.webwork.gui.WikiBoardGui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
@SupportedMethods({ RequestMethod.GET, RequestMethod.POST })
public class WikiBoardWebwork extends JiraWebActionSupport implements OperationContext {

    private final AttachmentBlockContextProvider attachmentBlockContextProvider;
    // Created fresh in execute once the user passes the login and license checks; it stays empty
    // of project data when the project key is missing or unknown.
    private WikiBoardGui gui;
    // Rendered issue description; set only in issue views, and only when the rendered or raw text
    // is not blank.
    private String descriptionHtml;
    private String projectDescriptionHtml;
    // Tab to open: the request value when present and non-empty, otherwise "tree".
    private String activeTab;
    private static final Logger log = LoggerFactory.getLogger(WikiBoardWebwork.class);
    private final WikiAoServiceImpl wikiAoService;
    // Reused: it first holds the description layout item and is overwritten with the comment
    // layout item when the issue has comments, so the getter returns whichever was read last.
    private FieldLayoutItem fieldLayoutItem;
    // This field and the attachment fields below come from the attachment provider's context map;
    // they stay null unless the issue has at least one attachment.
    private IconGenerator iconGenerator;
    private FileSize fileSizeFormatter;
    private List<SimpleAttachment> imageAttachments;
    private String openSquareBacket;
    private Boolean hasAttachments;
    private String closeSquareBracket;
    private List<SimpleAttachment> fileAttachments;
    private Integer maximumNumberOfZipEntriesToShow;
    private String fullBaseUrl;
    private List<Attachment> attachments;
    private String attachmentPath;
    // Backing map for OperationContext; created empty and never filled by this class.
    private final Map<String, Object> fieldValuesHolder = new HashMap<>();
    private final DomService domService;
    private final FieldHtmlFactory fieldHtmlFactory;
    private final DateTimeFormatter dateTimeFormatter;
    private final RendererManager rendererManager;

    public WikiBoardWebwork(FieldHtmlFactory fieldHtmlFactory, DomService domService, ActiveObjects ao, WikiQueryService wikiQueryService,
                            AttachmentBlockContextProvider attachmentBlockContextProvider, DateTimeFormatter dateTimeFormatter, RendererManager rendererManager) {
        this.fieldHtmlFactory = fieldHtmlFactory;
        this.wikiAoService = new WikiAoServiceImpl(ao, wikiQueryService);
        this.domService = domService;
        this.attachmentBlockContextProvider = attachmentBlockContextProvider;
        // Bound to the current user with the COMPLETE style at construction time, so every comment
        // date uses that format; a null formatter is kept as null.
        this.dateTimeFormatter = dateTimeFormatter != null ? dateTimeFormatter.forLoggedInUser().withStyle(DateTimeStyle.COMPLETE) : null;
        this.rendererManager = rendererManager;
    }

    @Override
    public String execute() throws Exception {
        ApplicationUser user = getLoggedInApplicationUser();
        // Anonymous users go to login, and an invalid license goes to the license page, before any
        // request parameter is read.
        if (user == null) {
            String url = "/login.jsp";
            return getRedirect(url);
        } else if (!WikiConstants.IS_LICENSE_VALID) {
            String url = "/WikiSearch!license.jspa";
            return getRedirect(url);
        } else {
            if (super.getHttpRequest().getParameter("activeTab") != null && !super.getHttpRequest().getParameter("activeTab").equals("")) {
                this.activeTab = super.getHttpRequest().getParameter("activeTab");
            } else {
                this.activeTab = "tree";
            }

            String projectKey = super.getHttpRequest().getParameter("projectKey");
            String issueKey = super.getHttpRequest().getParameter("issueKey");
            this.gui = new WikiBoardGui();
            // The project key must name an existing project; otherwise no project data is loaded
            // and the base result is returned at the end.
            if (projectKey != null && !projectKey.equals("") && ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectKey) != null) {
                Project homeProject = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectKey);
                // The issue key counts only if it is non-empty, is not the literal text
                // $gui.getIssueKey(), and names either a project or an issue that IssueService
                // reports valid for this user.
                if (issueKey != null && !issueKey.equals("") && !issueKey.equals("$gui.getIssueKey()")
                        && (ComponentAccessor.getProjectManager().getProjectByCurrentKey(issueKey) != null || ComponentAccessor.getIssueService().getIssue(user, issueKey).isValid())) {

                    Project p;
					// The issue key is itself a project key, so that project's wiki is shown at
					// project level; for example projectKey ABC with issueKey XYZ loads XYZ's data
					// with external false and justProject true.
					if (ComponentAccessor.getProjectManager().getProjectByCurrentKey(issueKey) != null) {
                        p = ComponentAccessor.getProjectManager().getProjectByCurrentKey(issueKey);
                        this.setGuiProjectInformation(issueKey.equals(projectKey), true, projectKey, p.getKey(), p.getId().toString(), p.getAvatar().getId().toString());
                        this.projectDescriptionHtml = this.getProjectDescription(p);
                        this.gui.setCanEditIssue(canEditIssue(user, issueKey));
                        this.gui.setCanAdministerProject(canAdministerProject(user, p));
                    } else if (issueKey.startsWith(projectKey + "-")) {
                        this.setGuiProjectInformation(false, false, projectKey, projectKey, homeProject.getId().toString(), homeProject.getAvatar().getId().toString());
                        this.setGuiIssueInformation(issueKey);
                        this.gui.setCanEditIssue(canEditIssue(user, issueKey));
                        this.gui.setCanAdministerProject(canAdministerProject(user, homeProject));
                    } else {
                        // An issue from another project, e.g. projectKey ABC with issueKey XYZ-7;
                        // the target becomes XYZ-7's project and external is true.
                        Project targetProject = ComponentAccessor.getIssueManager().getIssueObject(issueKey).getProjectObject();
                        this.setGuiProjectInformation(true, false, projectKey, targetProject.getKey(), targetProject.getId().toString(), targetProject.getAvatar().getId().toString());
                        this.setGuiIssueInformation(issueKey);
                        this.gui.setCanEditIssue(canEditIssue(user, issueKey));
                        this.gui.setCanAdministerProject(canAdministerProject(user, targetProject));
                    }
                } else {
                    // With no usable issue key this is a plain view of the home project with
                    // external and justProject both true; canEditIssue gives false for a null or
                    // empty key.
                    this.setGuiProjectInformation(true, true, projectKey, projectKey, homeProject.getId().toString(), homeProject.getAvatar().getId().toString());
                    Project p = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectKey);
                    this.projectDescriptionHtml = this.getProjectDescription(p);
                    this.gui.setCanEditIssue(canEditIssue(user, issueKey));
                    this.gui.setCanAdministerProject(canAdministerProject(user, p));
                }

                // Status and folder count always use the home project key, even when the view
                // targets another project.
                this.gui.setProjectStatus(wikiAoService.getProjectStatus(projectKey));
                this.gui.setFolderCount(this.getFolderCount(projectKey));
                if (super.getLoggedInUser() == null) {
                    super.returnCompleteWithInlineRedirect(fullBaseUrl + "/login.jsp");
                }
                return super.execute();
            }
            return super.execute();
        }
    }

    // True only when the key names an issue and the user both holds EDIT_ISSUES on it and the
    // issue manager reports it editable; a null, empty or unknown key gives false.
    private Boolean canEditIssue(ApplicationUser user, String issueKey) {
        if (issueKey != null && !issueKey.isEmpty()) {
            Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);
            if (issue != null) {
                boolean canEdit = ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.EDIT_ISSUES, issue, user);
                boolean isEditable = ComponentAccessor.getIssueManager().isEditable(issue, user);
                return canEdit && isEditable;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // A null project gives false; otherwise the answer is the user's ADMINISTER_PROJECTS
    // permission on that project.
    private Boolean canAdministerProject(ApplicationUser user, Project project) {
        if (project == null) {
            return false;
        }
        boolean canAdminister = ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, project, user);
        return canAdminister;
    }
    
    // Returns "" when the user cannot browse the project. Otherwise the description stored by the
    // wiki service is rendered by the first active renderer whose type equals
    // "atlassian-wiki-renderer", ignoring case, or is HTML-escaped if no such renderer is active.
    private String getProjectDescription(Project proj) {
    	if(!ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, proj, getLoggedInApplicationUser())) {
    		return "";
    	}
    	String desc = wikiAoService.getProjectDescription(proj.getKey());
    	JiraRendererPlugin renderer = null;
    	
    	for(JiraRendererPlugin renders : rendererManager.getAllActiveRenderers()) {
    		if("atlassian-wiki-renderer".equalsIgnoreCase(renders.getRendererType())) {
    			renderer = renders;
    			break;
    		}
    	}
    	if(renderer != null) {
    		desc = renderer.render(desc, null);
    	} else {
    		desc = StringEscapeUtils.escapeHtml(desc);
    	}
		return desc;
    }
    

    // Copies the keys, ids and avatar into the gui and looks up the target's display name by key.
    // It then syncs wiki entries for the home project, and also for the target when the keys
    // differ, so one project is not synced twice.
    private void setGuiProjectInformation(boolean external, boolean justProject, String homeKey, String targetKey, String projectId, String avatarId) {
        this.gui.setHomeProjectKey(homeKey);
        this.gui.setExternal(external);
        this.gui.setJustProject(justProject);
        this.gui.setTargetProjectKey(targetKey);
        this.gui.setProjectId(projectId);
        this.gui.setTargetProjectName(ComponentAccessor.getProjectManager().getProjectObjByKey(targetKey).getName());
        this.gui.setAvatarId(avatarId);
        this.wikiAoService.syncWikiEntries(homeKey);
        if (!homeKey.equals(targetKey)) {
            this.wikiAoService.syncWikiEntries(targetKey);
        }

    }

    // Loads what the issue tab needs: identity and counts, a breadcrumb trail, the description,
    // comment entities with per-comment rights and HTML, and attachment block data. The comment
    // and attachment parts run only when their counts are above zero.
    @SuppressWarnings("rawtypes")
    private void setGuiIssueInformation(String issueKey) {
        Issue issue = ComponentAccessor.getIssueManager().getIssueObject(issueKey);
        ApplicationUser user = getLoggedInApplicationUser();
        this.gui.setIssue(issue);
        this.gui.setIssueId(issue.getId().toString());
        this.gui.setIssueKey(issue.getKey());
        this.gui.setIssueName(issue.getSummary());
        this.gui.setCommentCount(ComponentAccessor.getCommentManager().getComments(issue).size());
        this.gui.setAttatchmentCount(ComponentAccessor.getAttachmentManager().getAttachments(issue).size());
        ArrayList<Issue> breadCrumbList = new ArrayList<Issue>();
        // The key list is derived from the tree position of this issue's wiki entry.
        List<String> keys = domService.getRelevantTreePartsKeyList(wikiAoService.getEntryForIssue(issueKey));

        // Walks the keys from last to first, e.g. keys [A-1, A-2, A-3] give issues A-3, A-2, A-1,
        // and the current issue is then appended as the final crumb.
        for(int k = 0; k < keys.size(); ++k) {
            int j = keys.size() - k - 1;
            Issue pIssue = ComponentAccessor.getIssueManager().getIssueObject(keys.get(j));
            breadCrumbList.add(pIssue);
        }

        breadCrumbList.add(issue);
        this.gui.setBreadCrumbList(breadCrumbList);
        // Prefers the description as rendered through its field layout item. When that item exists
        // but renders blank, descriptionHtml stays null; the raw description is used only when
        // there is no layout item.
        this.fieldLayoutItem = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("description");
        String renderedContent;
        if (this.fieldLayoutItem != null) {
            renderedContent = ComponentAccessor.getRendererManager().getRenderedContent(this.fieldLayoutItem, issue);
            if (StringUtils.isNotBlank(renderedContent)) {
                this.descriptionHtml = renderedContent;
            }
        } else if (StringUtils.isNotBlank(issue.getDescription())) {
            this.descriptionHtml = issue.getDescription();
        }

        if (this.gui.getCommentCount() > 0) {
            List<CommentGuiEntity> comments = new ArrayList<CommentGuiEntity>();
            // The four permission flags are computed once per request and reused for every comment
            // below.
            boolean canDeleteOwn = ComponentAccessor.getPermissionManager().hasPermission(37, issue, user);
            boolean canDeleteAll = ComponentAccessor.getPermissionManager().hasPermission(36, issue, user);
            boolean canEditAll = ComponentAccessor.getPermissionManager().hasPermission(34, issue, user);
            boolean canEditOwn = ComponentAccessor.getPermissionManager().hasPermission(35, issue, user);
            JiraRendererPlugin wikiRenderer = null;
            // Replaces the description layout item read above; the renderer type of this comment
            // item is used for all comments.
            this.fieldLayoutItem = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem("comment");
            if (this.fieldLayoutItem != null) {
                String rendererType = this.fieldLayoutItem.getRendererType();
                RendererManager renderManager = ComponentAccessor.getRendererManager();
                wikiRenderer = renderManager.getRendererForType(rendererType);
            }

            for (Comment c : ComponentAccessor.getCommentManager().getComments(issue)) {
                CommentGuiEntity commentEntity = new CommentGuiEntity(this.dateTimeFormatter.format(c.getCreated()), c.getAuthorFullName(), c.getBody(), c.getId().toString());
                // && binds tighter than ||, so the all-comments flag grants deletion on any
                // comment, while the own flag applies only when the user wrote it; editing at 263
                // follows the same pattern.
                if (user.equals(c.getAuthorApplicationUser()) && canDeleteOwn || canDeleteAll) {
                    commentEntity.setCanDelete(true);
                } else {
                    commentEntity.setCanDelete(false);
                }

                if (user.equals(c.getAuthorApplicationUser()) && canEditOwn || canEditAll) {
                    commentEntity.setCanEdit(true);
                } else {
                    commentEntity.setCanEdit(false);
                }

                // With no renderer, or when rendering is blank, the entity keeps only its raw body
                // and gets no HTML.
                if (wikiRenderer != null) {
                    renderedContent = wikiRenderer.render(commentEntity.getContent(), issue.getIssueRenderContext());
                    if (StringUtils.isNotBlank(renderedContent)) {
                        commentEntity.setContentHTML(renderedContent);
                    }
                }

                comments.add(commentEntity);
            }

            comments = this.sortComments(comments);
            this.gui.setComments(comments);
        }

        if (this.gui.getAttatchmentCount() > 0) {
            // The provider receives the request and issue and returns a map. The fields below are
            // read from it by key and cast, so each type must match what the provider stores under
            // that key.
            Map<String, Object> context = new HashMap<String, Object>();
            context.put("request", super.getHttpRequest());
            context.put("issue", issue);
            context = this.attachmentBlockContextProvider.getContextMap(context);
            this.iconGenerator = (IconGenerator) context.get("iconGenerator");
            this.fileSizeFormatter = (FileSize) context.get("fileSizeFormatter");
            this.hasAttachments = (Boolean) context.get("hasAttachments");
            this.openSquareBacket = (String) context.get("openSquareBracket");
            this.closeSquareBracket = (String) context.get("closeSquareBracket");
            this.imageAttachments = (List) context.get("imageAttachments");
            this.fileAttachments = (List) context.get("fileAttachments");
            this.maximumNumberOfZipEntriesToShow = (Integer) context.get("maximumNumberOfZipEntriesToShow");
            this.fullBaseUrl = (String) context.get("fullBaseUrl");
            this.attachmentPath = ComponentAccessor.getAttachmentPathManager().getAttachmentPath();
            attachments = ComponentAccessor.getAttachmentManager().getAttachments(issue);
        }

    }

    // Returns a new list in reverse order of the input, e.g. [c1, c2, c3] becomes [c3, c2, c1];
    // the input is left unchanged and an empty list gives an empty list.
    private List<CommentGuiEntity> sortComments(List<CommentGuiEntity> comments) {
        List<CommentGuiEntity> sorted = new ArrayList<CommentGuiEntity>();

        for(int i = 0; i < comments.size(); ++i) {
            sorted.add(comments.get(comments.size() - i - 1));
        }

        return sorted;
    }

    // Counts the entries of the project's wiki; 0 when the project has no wiki object or its entry
    // array is null.
    private int getFolderCount(String projKey) {
        ProjectWikiObj p = this.wikiAoService.getWikiForProject(projKey);
        if (p != null) {
            WikiEntryObj[] wikiEntries = p.getWikiEntries();
            if (wikiEntries != null) {
                return wikiEntries.length;
            }
        }

        return 0;
    }

    public WikiBoardGui getGui() {
        return this.gui;
    }

    public void setGui(WikiBoardGui gui) {
        this.gui = gui;
    }

    public String getDescriptionHtml() {
        return this.descriptionHtml;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

    public FieldLayoutItem getFieldLayoutItem() {
        return this.fieldLayoutItem;
    }

    public void setFieldLayoutItem(FieldLayoutItem fieldLayoutItem) {
        this.fieldLayoutItem = fieldLayoutItem;
    }

    public FieldHtmlFactory getFieldHtmlFactory() {
        return this.fieldHtmlFactory;
    }

    public AttachmentBlockContextProvider getAttachmentBlockContextProvider() {
        return this.attachmentBlockContextProvider;
    }

    public IconGenerator getIconGenerator() {
        return this.iconGenerator;
    }

    public void setIconGenerator(IconGenerator iconGenerator) {
        this.iconGenerator = iconGenerator;
    }

    public FileSize getFileSizeFormatter() {
        return this.fileSizeFormatter;
    }

    public void setFileSizeFormatter(FileSize fileSizeFormatter) {
        this.fileSizeFormatter = fileSizeFormatter;
    }

    public List<SimpleAttachment> getImageAttachments() {
        return this.imageAttachments;
    }

    public void setImageAttachments(List<SimpleAttachment> imageAttachments) {
        this.imageAttachments = imageAttachments;
    }

    public String getOpenSquareBacket() {
        return this.openSquareBacket;
    }

    public void setOpenSquareBacket(String openSquareBacket) {
        this.openSquareBacket = openSquareBacket;
    }

    public Boolean getHasAttachments() {
        return this.hasAttachments;
    }

    public void setHasAttachments(Boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public String getCloseSquareBracket() {
        return this.closeSquareBracket;
    }

    public void setCloseSquareBracket(String closeSquareBracket) {
        this.closeSquareBracket = closeSquareBracket;
    }

    public List<SimpleAttachment> getFileAttachments() {
        return this.fileAttachments;
    }

    public void setFileAttachments(List<SimpleAttachment> fileAttachments) {
        this.fileAttachments = fileAttachments;
    }

    public Integer getMaximumNumberOfZipEntriesToShow() {
        return this.maximumNumberOfZipEntriesToShow;
    }

    public void setMaximumNumberOfZipEntriesToShow(Integer maximumNumberOfZipEntriesToShow) {
        this.maximumNumberOfZipEntriesToShow = maximumNumberOfZipEntriesToShow;
    }

    public String getFullBaseUrl() {
        return this.fullBaseUrl;
    }

    public void setFullBaseUrl(String fullBaseUrl) {
        this.fullBaseUrl = fullBaseUrl;
    }

    public List<Attachment> getAttachments() {
        return this.attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public String getAttachmentPath() {
        return this.attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    // OperationContext member; returns the field's own map, not a copy.
    @SuppressWarnings("rawtypes")
	@Override
    public Map getFieldValuesHolder() {
        return this.fieldValuesHolder;
    }

    // Tells users of this OperationContext that the operation is issue editing.
    @SuppressWarnings("deprecation")
	@Override
    public IssueOperation getIssueOperation() {
        return IssueOperations.EDIT_ISSUE_OPERATION;
    }

    public String getActiveTab() {
        return this.activeTab;
    }

	// Set only in the project-level views; it stays null when an issue is shown.
	public String getProjectDescriptionHtml() {
		return projectDescriptionHtml;
	}

	public void setProjectDescriptionHtml(String projectDescriptionHtml) {
		this.projectDescriptionHtml = projectDescriptionHtml;
	}
}
