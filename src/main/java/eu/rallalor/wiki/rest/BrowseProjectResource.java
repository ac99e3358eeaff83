/*
 * REST resource under /browse that returns one page of projects from WikiQueryService. It passes
 * the sort field, search text, sort order, start offset and page size straight through and wraps
 * the result in a 200 response serialized as JSON or XML.
 */
package eu.rallalor.wiki.rest;

import eu.rallalor.wiki.service.WikiQueryService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/browse")
public class BrowseProjectResource {


    private final WikiQueryService wikiQueryService;
    
    public BrowseProjectResource(WikiQueryService wikiQueryService) {
        this.wikiQueryService = wikiQueryService;
    }
    
    
    @GET
    @Path("projectList")
    @Consumes ( MediaType.APPLICATION_JSON )
    @Produces ( { MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML } )
    public Response projectList(
            @QueryParam ( "sortBy" ) final String sortBy, @QueryParam ( "searchText" ) final String searchText, @QueryParam ( "sortOrder" ) final String sortOrder,
            @QueryParam ( "startAt" ) final int startAt, @QueryParam ( "pageSize" ) final int pageSize )
    {
		// startAt and pageSize are primitive ints, so an omitted query parameter reaches the
		// service as 0.
		return Response.ok ( wikiQueryService.getProjectList( sortBy, searchText, sortOrder, startAt, pageSize ) ).build ();
	}


}
