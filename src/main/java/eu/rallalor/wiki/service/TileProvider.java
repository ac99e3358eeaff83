/*
 * Holds a fixed set of twelve tile image file names for one project, each with a name and a
 * default link. The constructor fills all three collections from the project key and the instance
 * base URL. getPics gives the file names in fixed order, and getPath and getDefaultLink look up
 * values by file name.
 */
package eu.rallalor.wiki.service;

import com.atlassian.jira.component.ComponentAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TileProvider {

	/**
	 * Maps each image file name to the same name without its .png ending.
	 */
	private final HashMap<String,String> tileOptions	 = new HashMap<String,String>();
	/**
	 * Maps each image file name to its target URL for this project. The map is built once in the
	 * constructor.
	 */
	private final HashMap<String,String> defaultLinks	 = new HashMap<String,String>();
	/**
	 * Keeps the tile order, which the two hash maps do not preserve.
	 */
	private List<String> optionNames = new ArrayList<String>();

	public TileProvider(String projectKey){
		// Prefixed to every default link except the two that are set to "#".
		final String baseUrl = ComponentAccessor.getWebResourceUrlProvider().getBaseUrl();
		this.optionNames.add("Bild1-mandate-klein.png");
		this.optionNames.add("Bild2-rules-klein.png");
		this.optionNames.add("Bild3-results-klein.png");
		this.optionNames.add("Bild4-plan-klein.png");
		this.optionNames.add("Bild5-work-klein.png");
		this.optionNames.add("Bild6-report-klein.png");
		this.optionNames.add("Bild7-mywork-klein.png");
		this.optionNames.add("Bild8-meet-klein.png");
		this.optionNames.add("Bild9-news-klein.png");
		this.optionNames.add("Bild10-help-klein.png");
		this.optionNames.add("Bild11-contacts-klein.png");
		this.optionNames.add("Bild12-team-klein.png");

		this.tileOptions.put("Bild1-mandate-klein.png", "Bild1-mandate-klein");
		this.tileOptions.put("Bild2-rules-klein.png", "Bild2-rules-klein");
		this.tileOptions.put("Bild3-results-klein.png", "Bild3-results-klein");
		this.tileOptions.put("Bild4-plan-klein.png", "Bild4-plan-klein");
		this.tileOptions.put("Bild5-work-klein.png", "Bild5-work-klein");
		this.tileOptions.put("Bild6-report-klein.png", "Bild6-report-klein");
		this.tileOptions.put("Bild7-mywork-klein.png", "Bild7-mywork-klein");
		this.tileOptions.put("Bild8-meet-klein.png", "Bild8-meet-klein");
		this.tileOptions.put("Bild9-news-klein.png", "Bild9-news-klein");
		this.tileOptions.put("Bild10-help-klein.png", "Bild10-help-klein");
		this.tileOptions.put("Bild11-contacts-klein.png", "Bild11-contacts-klein");
		this.tileOptions.put("Bild12-team-klein.png", "Bild12-team-klein");

		// Most tiles open the wiki board with the project key also given as the issue key. This is
		// the same value that top-level wiki entries carry as their parent folder. Example: key
		// ABC gives base URL + /secure/WikiBoard.jspa?projectKey=ABC&issueKey=ABC.
		this.defaultLinks.put("Bild1-mandate-klein.png", baseUrl +"/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+projectKey);
		this.defaultLinks.put("Bild2-rules-klein.png", baseUrl +"/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+projectKey);
		this.defaultLinks.put("Bild3-results-klein.png", baseUrl +"/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+projectKey);
		this.defaultLinks.put("Bild4-plan-klein.png", "#");
		this.defaultLinks.put("Bild5-work-klein.png", "#");
		this.defaultLinks.put("Bild6-report-klein.png", baseUrl +"/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+projectKey);
		// The project key is placed directly into the JQL query, which selects unresolved issues
		// of that project assigned to the current user.
		this.defaultLinks.put("Bild7-mywork-klein.png", baseUrl +"/secure/IssueNavigator.jspa?reset=true&jqlQuery=project = " + projectKey +" AND assignee= currentUser() AND resolution = Unresolved");
		this.defaultLinks.put("Bild8-meet-klein.png", baseUrl +"/secure/MeetingWebworkAction!list.jspa");
		this.defaultLinks.put("Bild9-news-klein.png", baseUrl +"/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+projectKey);
		this.defaultLinks.put("Bild10-help-klein.png", baseUrl +"/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+projectKey);
		this.defaultLinks.put("Bild11-contacts-klein.png", baseUrl +"/secure/WikiBoard.jspa?projectKey="+projectKey+"&issueKey="+projectKey);
		this.defaultLinks.put("Bild12-team-klein.png", baseUrl +"/browse/" + projectKey + "?selectedTab=de.rallalor.meeting%3Aproject-projectteam-admin-panel");
	}

	/**
	 * Returns the internal list itself, so changes made by a caller show up in this provider.
	 */
	public List<String> getPics() {
		return optionNames;
	}

	/**
	 * Gives null for an unknown file name.
	 */
	public String getPath(String option) {
		if (tileOptions.containsKey(option)) {
			return tileOptions.get(option);
		}
		return null;
	}

	/**
	 * Gives "#" for an unknown file name, the same value as the two tiles without a target.
	 */
	public String getDefaultLink(String option) {
		if (defaultLinks.containsKey(option)) {
			return defaultLinks.get(option);
		}
		return "#";
	}

}
