/*
 * Helper commands for the wiki board, chiefly attachment deletion. The request binds issueKey and
 * attachmentId through the setters before a command runs. doShowDeleteAttachment loads the
 * attachment for a confirmation view, and doDeleteAttachment checks rights, deletes and redirects
 * back to the board's attachment tab with a status message. doDefault applies the login and
 * license checks, and doEditLinks only prepares an empty link list.
 */
package eu.rallalor.wiki.webwork;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.exception.RemoveException;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.sal.api.message.I18nResolver;

import eu.rallalor.wiki.init.WikiConstants;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SupportedMethods({ RequestMethod.GET, RequestMethod.POST })
public class WikiFunctions extends JiraWebActionSupport {

    private static final Logger log = LoggerFactory.getLogger(WikiFunctions.class);
    private String issueKey;
    private String attachmentId;
    private Attachment attachment;
    private List<String> issueLinks;
    private final I18nResolver i18n;

    public WikiFunctions(I18nResolver i18n) {
        this.i18n = i18n;
    }

    @Override
    public String execute() throws Exception {
        return super.execute();
    }

    public String doDefault() {
        ApplicationUser user = getLoggedInApplicationUser();
        if (user == null) {
            String url = "/login.jsp";
            return getRedirect(url);
        } else if (!WikiConstants.IS_LICENSE_VALID) {
            String url = "/WikiSearch!license.jspa";
            return getRedirect(url);
        } else {
            return "success";
        }
    }

    public String doEditLinks() {
        issueLinks = new ArrayList<String>();
        return "editlinks";
    }

    public String doShowDeleteAttachment() {
        // Long.decode also accepts hex forms with 0x or # and octal forms with a leading zero; a
        // malformed id throws NumberFormatException.
        attachment = ComponentAccessor.getAttachmentManager().getAttachment(Long.decode(attachmentId));
        return "success";
    }

    public String doDeleteAttachment() {
        attachment = ComponentAccessor.getAttachmentManager().getAttachment(Long.decode(attachmentId));
        // The project key for the redirect comes from the issueKey parameter, not from the
        // attachment's own issue.
        String projectKey = ComponentAccessor.getIssueManager().getIssueObject(issueKey).getProjectObject().getKey();

        String redirectLink = "/secure/WikiBoard.jspa?projectKey=" + projectKey + "&issueKey=" + issueKey + "&activeTab=attachment";
        // The failure message and error type are defaults that change only after a successful
        // delete, so a refused request and a RemoveException both report failure.
        String message = i18n.getText("de.rallalor.wiki.java.webwork.deletion-failed");
        MessageType messageType = MessageType.ERROR;
        ApplicationUser user = getLoggedInApplicationUser();
        PermissionManager pm = ComponentAccessor.getPermissionManager();
        try {
            //only with the right to delete all attachments, or own ones for the author
            if (attachment != null && user != null && (pm.hasPermission(ProjectPermissions.DELETE_ALL_ATTACHMENTS, attachment.getIssue(), user)
                    || (pm.hasPermission(ProjectPermissions.DELETE_OWN_ATTACHMENTS, attachment.getIssue(), user) && user.getKey().equals(attachment.getAuthorKey())))) {
                ComponentAccessor.getAttachmentManager().deleteAttachment(attachment);
                message = i18n.getText("de.rallalor.wiki.java.webwork.the-attachment-has-been-deleted");
                messageType = MessageType.SUCCESS;
            }
        } catch (RemoveException e) {
            // The exception is printed and the failure message is kept; the redirect below still
            // happens.
            e.printStackTrace();
        }
        // Redirects inline to the board's attachment tab with the message in every case, then
        // returns "success".
        super.returnCompleteWithInlineRedirectAndMsg(redirectLink, message, messageType, true, null);
        return "success";
    }

    public String getIssueKey() {
        return issueKey;
    }

    public void setIssueKey(String issueKey) {
        this.issueKey = issueKey;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
