/*
 * Web action for the wiki search page. doDefault only enforces login. doSearch also redirects when
 * the license flag is false, then copies the request's projectKey and searchTerm parameters and a
 * date format into fields that the view reads through the getters. doLicense returns the "license"
 * view with no checks.
 */
package eu.rallalor.wiki.webwork;

import com.atlassian.jira.security.request.RequestMethod;
import com.atlassian.jira.security.request.SupportedMethods;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.action.JiraWebActionSupport;

import eu.rallalor.wiki.helper.DateHelper;
import eu.rallalor.wiki.init.WikiConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
@SupportedMethods(value = { RequestMethod.GET , RequestMethod.POST })
public class WikiSearchWebwork extends JiraWebActionSupport {
    private static final Logger log = LoggerFactory.getLogger(WikiSearchWebwork.class);
    
    private String projectKey;
    
    private String dateFormat;
    
    private String searchTerm;
    
    /* (non-Javadoc)
     * @see com.atlassian.jira.web.action.JiraWebActionSupport#execute()
     */
    @Override
    public String execute() throws Exception {
        return super.execute();
    }

    public String doDefault() {
        final ApplicationUser user = getLoggedInApplicationUser();
        if(user == null)  {
            String url = "/login.jsp";
            return getRedirect(url);
        }
        return "success";
    }

    // Handles the search request. After the login and license checks pass, it fills the fields the
    // view needs and returns "success".
    public String doSearch() {
        final ApplicationUser user = getLoggedInApplicationUser();
        if(user == null)  {
            // The query string is kept so that login can return to the same search. For example,
            // "projectKey=ABC&searchTerm=x" gives an os_destination of the URL-encoded
            // "/secure/WikiSearch!search.jspa?projectKey=ABC&searchTerm=x".
            String qs = this.getHttpRequest().getQueryString();
            if(qs != null && qs.length() != 0) {
                String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiSearch!search.jspa" + "?" + qs);
                return getRedirect(url);
            }
            // With no query string, or an empty one, the destination is the bare search action.
            String url = "/login.jsp?os_destination=" + urlEncode("/secure/WikiSearch!search.jspa");
            return getRedirect(url);

        }
        
        // check license
        if (!WikiConstants.IS_LICENSE_VALID) {
            String url = "/WikiSearch!license.jspa";
            return getRedirect(url);
        }
        
        // Get Params from search
        projectKey = super.getHttpRequest().getParameter("projectKey");
        searchTerm = super.getHttpRequest().getParameter("searchTerm");
        
        // fill date vars
        DateHelper dh = new DateHelper();
        // The date-only format from DateHelper is converted by getJQueryDateFormat. It is computed
        // only on this path, so getDateFormat returns null after doDefault.
        dateFormat = dh.getJQueryDateFormat(dh.getDateOnlyFormat());
        
        return "success";
    }

    public String doLicense() {
        return "license";
    }
    
    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

}
