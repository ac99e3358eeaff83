/*
 * Returns the issues found by a search through one static call to SearchResults.getResults().
 */
package eu.rallalor.wiki.helper;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchResults;

import java.util.List;

public class UncompatibleMethods {

	public static List<Issue> getFoundIssues(SearchResults results)
	{
		return results.getResults();
	}
}
