/*
 * Guards the wiki project browser page, where the default and browse commands run identical
 * checks. Anonymous users are sent to login with a destination back to the browse command,
 * carrying the original query string when there is one. An invalid license redirects to the
 * license page; otherwise the "success" view is shown.
 */
package eu.rallalor.wiki.webwork;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import eu.rallalor.wiki.init.WikiConstants;

@SupportedMethods({ RequestMethod.GET, RequestMethod.POST })
public class WikiBrowseProject extends JiraWebActionSupport {

    @Override
    public String execute() throws Exception {
        return super.execute();
    }

    public String doDefault() {
        ApplicationUser user = getLoggedInApplicationUser();
        if (user == null) {
            String qs = getHttpRequest().getQueryString();
            // With no query string the destination is the bare browse URL; otherwise "?" and the
            // query string are appended before the whole destination is URL-encoded, e.g.
            // projectKey=ABC ends up inside the encoded os_destination value.
            if (qs == null || qs.length() == 0) {
                String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiBrowseProject!browse.jspa");
                return getRedirect(url);
            } else {
                String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiBrowseProject!browse.jspa?" + qs);
                return getRedirect(url);
            }
        } else if (!WikiConstants.IS_LICENSE_VALID) {
            String url = "/WikiSearch!license.jspa";
            return getRedirect(url);
        } else {
            return "success";
        }
    }

    // Same checks and redirects as doDefault; both send users back to the browse command after
    // login.
    public String doBrowse() {
        ApplicationUser user = getLoggedInApplicationUser();
        if (user == null) {
            String qs = getHttpRequest().getQueryString();
            if (qs == null || qs.length() == 0) {
                String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiBrowseProject!browse.jspa");
                return getRedirect(url);
            } else {
                String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiBrowseProject!browse.jspa?" + qs);
                return getRedirect(url);
            }
        } else if (!WikiConstants.IS_LICENSE_VALID) {
            String url = "/WikiSearch!license.jspa";
            return getRedirect(url);
        } else {
            return "success";
        }
    }
}
