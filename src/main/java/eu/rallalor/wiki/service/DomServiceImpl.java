/*
 * Turns a project's stored wiki hierarchy (a ProjectWikiObj holding nested WikiEntryObj records)
 * into WikiEntry trees: one project root node with the accessible issues below it. Every builder
 * walks the same way. At the top it keeps only entries without a parent entry, and it reaches
 * children by recursing through getChildEntries with the current entry passed as parent. The
 * variants differ in permission checks, how deep children are loaded and which flags they set.
 * Afterwards expandRelvantTreeparts marks the ancestors of the focused issue as expanded.
 * buildFilteredTreeStructure builds the full tree first, then copies only the issues whose
 * component and version names match the given prefixes.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;
import com.atlassian.sal.api.ApplicationProperties;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.init.WikiConstants;
import eu.rallalor.wiki.json.WikiEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DomServiceImpl implements DomService {

    private final ApplicationProperties applicationProperties;
	private final WikiAoService wikiAoService;

    /**
     * Builds its own WikiAoServiceImpl from the injected ActiveObjects and query service; every
     * tree method reads issues, projects and entries through it.
     */
    public DomServiceImpl(ApplicationProperties applicationProperties, ActiveObjects ao, WikiQueryService wikiQueryService)
    {
		this.wikiAoService = new WikiAoServiceImpl(ao, wikiQueryService);
        this.applicationProperties = applicationProperties;
    }

    public String getName()
    {
        if(null != applicationProperties)
        {
            return "myComponent:" + applicationProperties.getDisplayName();
        }
        
        return "myComponent";
    }

    @Override
	public WikiEntry buildLazyTreeStructure(ProjectWikiObj projectWikiObj, String issueKey, Boolean addIssueKey) {
		Project p = wikiAoService.getProjectForWiki(projectWikiObj);
		if(p == null) {
			System.out.println("MiniWiki getProjectForWiki p=null, projectKey=" + projectWikiObj.getProjectkey());
			return null;
		}
		boolean focus = projectWikiObj.getProjectkey().equals(issueKey);
		WikiEntry wiki = new WikiEntry(p.getName() + " (" + p.getKey() + ")", p.getKey(), p.getKey(), true, false, focus, focus, true, focus);
		if(projectWikiObj.getWikiEntries() != null && projectWikiObj.getWikiEntries().length > 0 && WikiConstants.IS_LICENSE_VALID) {
			
			ArrayList<WikiEntryObj> objEntries = new ArrayList<WikiEntryObj>(Arrays.asList(projectWikiObj.getWikiEntries()));
			
			//finding parentissue that need to be loaded and expanded automatically
			Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);
			// parentsToLoad stays null for an unknown issue key, and buildLazyEntries then builds
			// only the top level, leaving every folder to be fetched lazily.
			List<String> parentsToLoad = null;
			if(issue != null) {
				// The keys returned here are the only entries whose children are built eagerly, so
				// the path down to the requested issue arrives already populated.
				parentsToLoad = wikiAoService.getParentHierarchyForIssue(issueKey);
			}
			
			wiki.setChildren(buildLazyEntries(objEntries, issueKey, null, null,addIssueKey, parentsToLoad));
			expandRelvantTreeparts(wiki,issueKey,projectWikiObj);
		}
		return wiki;
	}

	
	/**
	 * Uses the same filters as buildEntries but recurses only into entries listed in
	 * parentsToLoad. Any other entry with children becomes a lazy folder that the client can fill
	 * later through getLazyTreeStructureChildNode. Entries whose issue does not resolve, or that
	 * the logged-in user may not browse, are dropped together with their subtree.
	 */
	private ArrayList<WikiEntry> buildLazyEntries(List<WikiEntryObj> objEntries, String issueKey, WikiEntryObj parent, String refIssue, Boolean addIssueKey, List<String> parentsToLoad) {
		ArrayList<WikiEntry> wikiEntries = new ArrayList<WikiEntry>();
		for(WikiEntryObj entryObj : objEntries) {
			Issue i = wikiAoService.getIssueForEntry(entryObj);
			if(i != null)
			{
				Boolean permission = ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, i, ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser());
				
				//add only if nobody is parent or the parent is given as parameter and is not the refIssue as well
				if(permission && (parent != null || entryObj.getParentEntry() == null) && (refIssue == null || !entryObj.getIssuekey().equals(refIssue))) {
					boolean focus = i.getKey().equals(issueKey);
                    WikiEntry wE;
                    // addIssueKey is unboxed here, so it must not be null.
                    if(addIssueKey) {
                        wE = new WikiEntry(i.getSummary() + " (" + i.getKey() + ")", i.getKey(), i.getKey(), false, false, focus, focus, focus, focus);
                    } else {
                        wE = new WikiEntry(i.getSummary(), i.getKey(), i.getKey(), false, false, focus, focus, focus, focus);
                    }
                    
                    if(entryObj.getChildEntries() != null && entryObj.getChildEntries().length > 0) {
                    	wE.setFolder(true);
                    	wE.setLazy(true);
                    }
					
					//only loading needed issues
					if(entryObj.getChildEntries() != null && entryObj.getChildEntries().length > 0 && parentsToLoad != null && parentsToLoad.contains(entryObj.getIssuekey())) {
						wE.setChildren(buildLazyEntries(Arrays.asList(entryObj.getChildEntries()), issueKey, entryObj, refIssue, addIssueKey, parentsToLoad));						
					}
					wikiEntries.add(wE);
				}
			}
		}
		return wikiEntries;
	}
	
	/**
	 * Returns an empty list when no entry exists for the key. The parent entry is passed on so the
	 * "no parent entry" rule does not drop its children. Because parentsToLoad is null, only one
	 * level is built, and grandchildren come back as lazy folders again.
	 */
	@Override
	public ArrayList<WikiEntry> getLazyTreeStructureChildNode(
			String parentIssueKey, Boolean addIssueKey) {
		List<String> parentsToLoad = null;
		WikiEntryObj parentObj = wikiAoService.getEntryForIssue(parentIssueKey);
		if(parentObj == null) {
			return new ArrayList<WikiEntry>();
		}
		ArrayList<WikiEntryObj> objEntries = new ArrayList<WikiEntryObj>(Arrays.asList(parentObj.getChildEntries()));
		return buildLazyEntries(objEntries, parentIssueKey, parentObj, null,addIssueKey, parentsToLoad);
	}

	@Override
	public WikiEntry buildTreeStructure(ProjectWikiObj projectWikiObj, String issueKey, Boolean addIssueKey) {
		Project p = wikiAoService.getProjectForWiki(projectWikiObj);
		boolean focus = projectWikiObj.getProjectkey().equals(issueKey);
		WikiEntry wiki = new WikiEntry(p.getName() + " (" + p.getKey() + ")", p.getKey(), p.getKey(), true, false, focus, focus, true, focus);
		if(projectWikiObj.getWikiEntries() != null && projectWikiObj.getWikiEntries().length > 0 && WikiConstants.IS_LICENSE_VALID) {
			
			ArrayList<WikiEntryObj> objEntries = new ArrayList<WikiEntryObj>(Arrays.asList(projectWikiObj.getWikiEntries()));
			wiki.setChildren(buildEntries(objEntries, issueKey, null, null,addIssueKey));
			expandRelvantTreeparts(wiki,issueKey,projectWikiObj);
		}
		return wiki;
	}

	@Override
    public List<String> getRelevantTreePartsKeyList(WikiEntryObj wikiEntryObj){
    	ArrayList<String> relevantKeyList = new ArrayList<String>();
    	return addParentKeys(relevantKeyList,wikiEntryObj);    	
    }
	
	/**
	 * When no entry exists for issueKey (for example, the project key), the tree is returned
	 * unchanged.
	 */
	private WikiEntry expandRelvantTreeparts(WikiEntry wiki, String issueKey, ProjectWikiObj projectWikiObj) {
		WikiEntryObj wikiEntryObj = wikiAoService.getEntryForIssue(issueKey);
		if(wikiEntryObj != null){			
			return expand(wiki, getRelevantTreePartsKeyList(wikiEntryObj));
		}
		return wiki;
	}
	
	/**
	 * Descends only into children whose key is in the list, so expansion follows the single path
	 * toward the focused issue. Nodes are changed in place, and the same root is returned.
	 */
	private WikiEntry expand(WikiEntry wiki,List<String> relevantKeyList) {
		if(wiki.getChildren() != null && wiki.getChildren().size() > 0){
			for(WikiEntry wE : wiki.getChildren()){
				if(relevantKeyList.contains(wE.getKey())){
					wE.setExpand(true);
					wE = expand(wE,relevantKeyList);
				}
			}
		}
		return wiki;
	}
    
    /**
     * Recursion ends at a top-level entry, whose parent entry is null.
     */
    private ArrayList<String> addParentKeys(ArrayList<String> relevantKeyList, WikiEntryObj wikiEntryObj) {
    	if( wikiEntryObj.getParentEntry() != null){
	    	relevantKeyList.add(wikiEntryObj.getParentEntry().getIssuekey());
	    	relevantKeyList = addParentKeys(relevantKeyList, wikiEntryObj.getParentEntry());
    	}
    	return relevantKeyList;
	}

	@Override
	public WikiEntry buildEditTreeStructure(ProjectWikiObj p, String issueKey, String refIssue) {
		Project project = wikiAoService.getProjectForWiki(p);
		WikiEntry wiki = null;		
		
		if (issueKey.startsWith("$") || issueKey.equals(project.getKey()) || issueKey.equals("")) {
			wiki = new WikiEntry(project.getName(), project.getKey(), project.getKey(), true, false, true, true, true, true);
		} else {
			wiki = new WikiEntry(project.getName(), project.getKey(), project.getKey(), true, false, false, false, true, false);
		}
		if(p.getWikiEntries() != null && p.getWikiEntries().length > 0){
			ArrayList<WikiEntryObj> objEntries = new ArrayList<WikiEntryObj>(Arrays.asList(p.getWikiEntries()));
			wiki.setChildren(buildEntries(objEntries, issueKey, null, refIssue, false));
		}
		expandRelvantTreeparts(wiki,issueKey,p);
		return wiki;
	}

	/**
	 * Builds the full tree with no permission check, focus or license gate, and the root shows
	 * only the project name.
	 */
	public WikiEntry getTreeFromObject(ProjectWikiObj pobj) {
		Project project = wikiAoService.getProjectForWiki(pobj); 
		WikiEntry wiki = new WikiEntry(project.getName(), project.getKey(), project.getKey(), true, false, false, false, true, false);
		if(pobj.getWikiEntries() != null && pobj.getWikiEntries().length > 0){
			ArrayList<WikiEntryObj> objEntries = new ArrayList<WikiEntryObj>(Arrays.asList(pobj.getWikiEntries()));
			wiki.setChildren(buildSimpleEntriesWithOutCheckboxes(objEntries, null));
		}
		return wiki;
	}
	
	/**
	 * Hides the checkbox on every issue node. An entry whose issue does not resolve is skipped
	 * with all of its descendants.
	 */
	private ArrayList<WikiEntry> buildSimpleEntriesWithOutCheckboxes(List<WikiEntryObj> objEntries, WikiEntryObj parent) {
		ArrayList<WikiEntry> wikiEntries = new ArrayList<WikiEntry>();
		for(WikiEntryObj entryObj : objEntries) {			
			Issue i = wikiAoService.getIssueForEntry(entryObj);
			if(i != null && (parent != null || entryObj.getParentEntry() == null)) {
				WikiEntry wE = new WikiEntry(i.getSummary(), i.getKey(), i.getKey(), false, false, false, false, false, false);
				if(entryObj.getChildEntries() != null && entryObj.getChildEntries().length > 0) {
					wE.setChildren(buildSimpleEntriesWithOutCheckboxes(Arrays.asList(entryObj.getChildEntries()), entryObj));
				}
				wE.setHideCheckbox(true);
				wikiEntries.add(wE);
			} 
		}
		return wikiEntries;		
	}

	/**
	 * Recurses into every child with the current entry as parent. The BROWSE_PROJECTS check uses
	 * getUser() here, where the lazy builder uses getLoggedInUser().
	 */
	private ArrayList<WikiEntry> buildEntries(List<WikiEntryObj> objEntries, String issueKey, WikiEntryObj parent, String refIssue, Boolean addIssueKey) {
		ArrayList<WikiEntry> wikiEntries = new ArrayList<WikiEntry>();
		for(WikiEntryObj entryObj : objEntries) {			
			Issue i = wikiAoService.getIssueForEntry(entryObj);
			if(i != null)
			{
				Boolean permission = ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, i, ComponentAccessor.getJiraAuthenticationContext().getUser());
				
				//add only if nobody is parent or the parent is given as parameter and is not the refIssue as well
				if(permission && (parent != null || entryObj.getParentEntry() == null) && (refIssue == null || !entryObj.getIssuekey().equals(refIssue))) {
					boolean focus = i.getKey().equals(issueKey);
					WikiEntry wE;
					if(addIssueKey){
						wE = new WikiEntry(i.getSummary() + " (" + i.getKey() + ")", i.getKey(), i.getKey(), false, false, focus, focus, focus, focus);
					} else {
						wE = new WikiEntry(i.getSummary(), i.getKey(), i.getKey(), false, false, focus, focus, focus, focus);
					}				
					if(entryObj.getChildEntries() != null && entryObj.getChildEntries().length > 0) {
						wE.setChildren(buildEntries(Arrays.asList(entryObj.getChildEntries()), issueKey, entryObj, refIssue,addIssueKey));
					}
					wikiEntries.add(wE);
				}
			}
		}
		return wikiEntries;
	}

	/**
	 * Appends nested ordered-list HTML built from issue summaries, inserted as they are. For
	 * entries [A with child B] and input "", the result is
	 * "<ol><li>A<ol><li>B</li></ol></li></ol>". The issue of every entry must resolve.
	 */
	private String extractSubtree(ArrayList<WikiEntryObj> entries, String treeStructure) {
		if (entries != null && entries.size() > 0) {
			treeStructure += "<ol>";
			for (WikiEntryObj entry : entries) {
				treeStructure += "<li>" + wikiAoService.getIssueForEntry(entry).getSummary();
				if (entry.getChildEntries() != null && entry.getChildEntries().length > 0) {
					ArrayList<WikiEntryObj> childEntries = new ArrayList<WikiEntryObj>(Arrays.asList(entry.getChildEntries()));
					treeStructure = extractSubtree(childEntries, treeStructure);
				}
				treeStructure += "</li>";
			}
			treeStructure += "</ol>";
		}
		return treeStructure;
	}

	@Override
	public WikiEntry buildFilteredTreeStructure(ProjectWikiObj projectWikiObj, String issueKey, Boolean addIssueKey, String components, String versions) {
		WikiEntry fullTree = buildTreeStructure(projectWikiObj, issueKey, addIssueKey);
		if (components.trim().length() == 0 && versions.trim().length() == 0){
			return fullTree;
		}
		WikiEntry filteredTree = createFilteredTree(fullTree, components, versions);

		return filteredTree;
	}

	private WikiEntry createFilteredTree(WikiEntry fullTree, String components, String versions) {
		WikiEntry wikiProj = fullTree.shallowCopy();
		// The regex also strips spaces around commas: " UI , Back" becomes ["UI", "Back"]. A blank
		// string becomes [""], which issueHasComponentAndversion treats as no filter.
		String[] arrComponents = components.trim().split("\\s*,\\s*");
		String[] arrVersions = versions.trim().split("\\s*,\\s*");
		addParentEntryLocally(fullTree, wikiProj, arrComponents, arrVersions);
		return wikiProj;
	}


	/**
	 * A matching node is copied and attached under the nearest copied ancestor. A non-matching
	 * node is left out, but its descendants are still visited. For A→B→C where only A and C match,
	 * the result is root→A→C.
	 */
	private void addParentEntryLocally(WikiEntry tree, WikiEntry currParent, String[] components, String[] versions) {
		if (tree.getKey() != currParent.getKey() && issueHasComponentAndversion(tree.getKey(), components, versions)) {
			WikiEntry child = tree.shallowCopy();
			currParent.addChildren(child);
			currParent = child;
		}
		for (WikiEntry child : tree.getChildren()) {
			addParentEntryLocally(child, currParent, components, versions);
		}
	}

	/**
	 * Matching is a case-insensitive prefix test: the filter "back" matches component "Backend".
	 * One matching component is enough, and so is one matching version among the affected and fix
	 * versions. Both tests must pass, and an empty filter passes. The issue key must resolve to an
	 * issue.
	 */
	private Boolean issueHasComponentAndversion (String issueKey, String[] components, String[] versions) {
		Boolean isComponentMatch = true;
		Boolean isVersionMatch = true;
		Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);

		if (components.length > 0 && components[0].length() > 0) {
			isComponentMatch = false;
			Collection<ProjectComponent> issueComps = issue.getComponents();
			for (ProjectComponent issueComp : issueComps) {
				// After a match, the remaining components of the issue are skipped; the break only
				// leaves the loop over filter terms.
				if (!isComponentMatch) {
					for (String comp : components) {
	  					if (issueComp.getName().toLowerCase().startsWith(comp.toLowerCase())) {
							isComponentMatch = true;
							break;
						}
	    			}
				}
			}
		}

		if (versions.length > 0 && versions[0].length() > 0) {
			isVersionMatch = false;
			Collection<Version> issueVers = issue.getAffectedVersions();
			issueVers.addAll(issue.getFixVersions());
			for (Version issueVer : issueVers) {
				if (!isVersionMatch) {
					for (String ver : versions) {
	  					if (issueVer.getName().toLowerCase().startsWith(ver.toLowerCase())) {
							isVersionMatch = true;
							break;
						}
	    			}
				}
			}
		}

		return isComponentMatch && isVersionMatch;
	}

}
