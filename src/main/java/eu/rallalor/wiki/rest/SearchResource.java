/*
 * REST endpoints under /search that hand their work to WikiQueryService. They offer a free-text
 * search over a comma-separated list of project keys, a paged and sorted attachment search, and
 * the issue types and projects offered as search filters. Each method wraps the service's return
 * value in a 200 OK response. Apart from splitting the keys and reading the logged-in user, the
 * methods do no work of their own.
 */
package eu.rallalor.wiki.rest;

import com.atlassian.jira.component.ComponentAccessor;

import eu.rallalor.wiki.service.WikiQueryService;

import java.util.Arrays;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/search")
public class SearchResource {


    private final WikiQueryService wikiQueryService;
    
    public SearchResource(WikiQueryService wikiQueryService) {
        this.wikiQueryService = wikiQueryService;
    }
    
    
    @GET
    @Path("freeText")
    @Produces ( { MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML } )
    public Response freeText( @QueryParam ( "projectKeys" ) final String projectKeys, @QueryParam ( "searchTerm" ) final String searchTerm )
    {
        // The keys are split on commas without trimming, so "A,B" gives A and B, while "A, B"
        // keeps the space in " B". The projectKeys parameter must be present, because split is
        // called on it directly.
        return Response.ok ( wikiQueryService.doFreeTextSearch( Arrays.asList( projectKeys.split( "," ) ), searchTerm,
                ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser() ) ).build ();
    }

    @GET
    @Path("attachments")
    @Produces ( { MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML } )
    public Response attachments(
            @QueryParam ( "projectKeys" ) final String projectKeys, @QueryParam ( "issueType" ) final String issueType, @QueryParam ( "issueKey" ) final String issueKey,
            @QueryParam ( "author" ) final String author, @QueryParam ( "fileName" ) final String fileName,
            @QueryParam ( "dateFrom" ) final String dateFrom, @QueryParam ( "dateTo" ) final String dateTo,
            @QueryParam ( "pageNo" ) @DefaultValue ( "1" ) final int pageNo, @QueryParam ( "sortColumn" ) final int sortColumn,
            @QueryParam ( "sortOrder" ) @DefaultValue ( "asc" ) final String sortOrder )
    {
        // Unlike freeText, this passes projectKeys on as one unsplit string. A missing pageNo
        // becomes 1 and a missing sortOrder becomes "asc". sortColumn has no default, so when it
        // is missing JAX-RS supplies the int value 0.
        return Response.ok ( wikiQueryService.doAttachementSearch( projectKeys, issueType, issueKey, author, fileName, dateFrom, dateTo,
                pageNo, sortColumn, sortOrder ) ).build ();
    }

    @GET
    @Path("issueTypes")
    @Produces ( MediaType.APPLICATION_JSON )
    public Response issueTypes()
    {
        return Response.ok ( wikiQueryService.getIssueTypesForFilter() ).build ();
    }

    @GET
    @Path("projects")
    @Produces ( MediaType.APPLICATION_JSON )
    public Response projects()
    {
        return Response.ok ( wikiQueryService.getProjectListForFilter() ).build ();
    }


}
