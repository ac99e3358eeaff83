/*
 * Builds the menu links for a Jira web section: getLinks asks the wiki query service for the
 * logged-in user's recent projects and turns each one into a link to that project's wiki board.
 * The query service and the Velocity request context factory arrive through the constructor and
 * are the only state.
 */
package eu.rallalor.wiki.components;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.plugin.webfragment.SimpleLinkFactory;
import com.atlassian.jira.plugin.webfragment.descriptors.SimpleLinkFactoryModuleDescriptor;
import com.atlassian.jira.plugin.webfragment.model.SimpleLink;
import com.atlassian.jira.plugin.webfragment.model.SimpleLinkImpl;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.velocity.VelocityRequestContextFactory;

import eu.rallalor.wiki.service.WikiQueryService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecentProjectsFactory implements SimpleLinkFactory {

    WikiQueryService wikiQueryService;

    VelocityRequestContextFactory velocityRequestContextFactory;

    public RecentProjectsFactory(WikiQueryService wikiQueryService, VelocityRequestContextFactory velocityRequestContextFactory )
    {
        this.wikiQueryService = wikiQueryService;
        this.velocityRequestContextFactory = velocityRequestContextFactory;
    }

    @Override
    public void init(SimpleLinkFactoryModuleDescriptor simpleLinkFactoryModuleDescriptor) {

    }

    @Override
    public List<SimpleLink> getLinks(ApplicationUser applicationUser, Map<String, Object> params) {

        List<SimpleLink> links =new ArrayList<>();
        // The user comes from the authentication context, not from the applicationUser argument,
        // and the links keep the order of the returned list.
        List<Project> projectList = wikiQueryService.getRecentProjectsWithRestriction(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser(),5);
        for (Project project: projectList)
        {
            // For a project named Docs with key DOC and id 10000, this gives id
            // last-project-10000, label "Docs (DOC)", title "Docs(DOC)" and URL
            // <base>/secure/WikiBoard.jspa?projectKey=DOC.
            SimpleLinkImpl link = new SimpleLinkImpl("last-project-"+project.getId(),project.getName() + " ("+ project.getKey()+ ")", project.getName()+"("+project.getKey()+")",null,null,velocityRequestContextFactory.getJiraVelocityRequestContext().getBaseUrl()+"/secure/WikiBoard.jspa?projectKey="+project.getKey(),null);
            links.add(link);
        }

        return links;
    }
}
