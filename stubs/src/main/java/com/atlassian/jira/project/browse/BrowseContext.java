/* Stand-in of Jira for MiniWiki: the project being browsed and who browses it. */
package com.atlassian.jira.project.browse;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

public interface BrowseContext
{
    Project getProject();

    ApplicationUser getUser();
}
