/*
 * Stores and maintains per-project wiki data in Active Objects, and keeps it in step with Jira
 * issues through Jira's component accessors. It manages four kinds of record: project wiki
 * records, wiki entries keyed by issue key that form a parent/child tree, start pages with link
 * tiles, and project description rows. The sync routine first purges wiki records whose Jira
 * project is gone. It then reads each found issue's parent from a custom field, creating or
 * re-parenting entries to match, and deletes entries whose issue no longer exists, was moved or is
 * no longer a folder. Board data for the UI is assembled from permissions, rendered descriptions
 * and a breadcrumb built from the dom service's key list.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.gzipfilter.org.apache.commons.lang.StringUtils;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.ModifiedValue;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.RendererManager;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutStorageException;
import com.atlassian.jira.issue.fields.renderer.JiraRendererPlugin;
import com.atlassian.jira.issue.index.IssueIndexingService;
import com.atlassian.jira.issue.util.DefaultIssueChangeHolder;
import com.atlassian.jira.permission.ProjectPermissions;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.google.common.base.Preconditions;

import eu.rallalor.wiki.ao.LinkEntryObj;
import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.StartPageObj;
import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.ao.WikiRootDataObj;
import eu.rallalor.wiki.json.BreadCrumbData;
import eu.rallalor.wiki.json.WikiBoardData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.java.ao.Query;

/**
 * Works on live Active Objects entities through the shared ao handle; values changed through
 * setters are persisted by the save() calls that follow them.
 */
public class WikiAoServiceImpl implements WikiAoService
{
    private final ActiveObjects ao;
    private final WikiQueryService wikiQueryService;
    private final AclService aclService = new AclServiceImpl();

    /**
     * Set only in the constructor, from the locale of the user logged in at that moment, so every
     * board message from this instance uses that locale.
     */
    private I18nHelper i18helper;
    

    public WikiAoServiceImpl(ActiveObjects ao, WikiQueryService wikiQueryService)
    {
        this.wikiQueryService = wikiQueryService;
        this.ao = Preconditions.checkNotNull(ao);
        Locale userLocale = ComponentAccessor.getLocaleManager().getLocaleFor(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser());
        //get helper with users locale
        i18helper = ComponentAccessor.getI18nHelperFactory()
        .getInstance(userLocale);
    }

    @Override
    public ProjectWikiObj addProjectWiki(String projectKey)
    {
        // Inserts a new row on every call without looking for an existing one; getWikiForProject
        // calls it only after its own lookup found none.
        final ProjectWikiObj projectWikiObj = ao.create(ProjectWikiObj.class);
        projectWikiObj.setProjectkey(projectKey);
        projectWikiObj.save();
        return projectWikiObj;
    }

    @Override
    public WikiEntryObj addWikiEntry(String issueKey, ProjectWikiObj projectWiki, WikiEntryObj parentWikiSite)
    {
        // check if already exist!
        WikiEntryObj[] existingObjs = projectWiki.getWikiEntries();
        // The duplicate check compares issue keys case-insensitively and returns the existing
        // entry unchanged, so the parent argument is ignored for keys already present in this
        // project's wiki.
        for (WikiEntryObj existingObj : existingObjs)
        {
            if (existingObj.getIssuekey().equalsIgnoreCase(issueKey))
            {
                return existingObj;
            }
        }

        final WikiEntryObj wikiEntryObj = ao.create(WikiEntryObj.class);
        wikiEntryObj.setIssuekey(issueKey);
        wikiEntryObj.setProjectWikiObj(projectWiki);

        // A new entry starts with no children, and -1 makes its first child get position 0.
        wikiEntryObj.setLastChildPosition(-1);
        int pos = 0;
        if (parentWikiSite != null)
        {
            wikiEntryObj.setParentEntry(parentWikiSite);
            // Children are numbered from the parent's running counter: with lastChildPosition 2
            // the new child gets position 3 and the counter becomes 3. The counter is only
            // advanced here, so later removals do not free positions.
            pos = parentWikiSite.getLastChildPosition() + 1;
            wikiEntryObj.setPosition(pos);
            parentWikiSite.setLastChildPosition(pos);
            parentWikiSite.save();
        }
        else
        {
            // Root entries are not numbered and all share position 0.
            wikiEntryObj.setPosition(pos);
            wikiEntryObj.setParentEntry(null);
            projectWiki.save();
        }

        wikiEntryObj.save();

        return wikiEntryObj;
    }

    @Override
    public void copyProjectWikiStructure(ProjectWikiObj source, ProjectWikiObj target) {
    	
    	
    }


    @Override
    public Issue getIssueForEntry(WikiEntryObj wikiEntryObj)
    {
        Issue i = ComponentAccessor.getIssueManager().getIssueObject(wikiEntryObj.getIssuekey());

        return i;
    }

    @Override
    public WikiEntryObj getEntryForIssue(Issue issue)
    {
        return getEntryForIssue(issue.getKey());
    }
    
    
    @Override
    public WikiEntryObj getEntryForIssue(String issueKey)
    {
    	// Searches every project's entries by exact issue key; when several rows match, the first
    	// in result order is returned, and null means no entry exists.
    	WikiEntryObj[] list = ao.find(WikiEntryObj.class,
    					Query.select().where("ISSUEKEY = ?", issueKey));
        if (list.length > 0) {
            return list[0];
        }
        return null;
    }

    @Override
    public Project getProjectForWiki(ProjectWikiObj projectWikiObj){
    
    	return ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectWikiObj.getProjectkey());
    }
    
    
    
    @Override
    public ProjectWikiObj getWikiForProject(Project project)
    {
        return getWikiForProject(project.getKey());
    }
    

    @Override
    public ProjectWikiObj getWikiForProject(String projectkey)
    {
    	//find the miniwiki in its own store of objects
    	try {
    		ProjectWikiObj[] list = null;
            
        	// The query runs inside the try, so a failing query yields null here instead of
        	// falling through to creation.
        	list = ao.find(ProjectWikiObj.class,
					Query.select().where(" PROJECTKEY = ?", projectkey));
			
	    	if (list.length > 0) {
	            return list[0];
	        }
    	} catch(Exception e) {
    		e.printStackTrace();
    		System.out.println( "MiniWiki warning: cannot get wiki project by key because of an exception");
    		return null;
    		
    	}
    	
    	//if it didn't find it in the store then it is not there yet.
        //...so check in the jira issue store
    	Project p = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectkey);
    	// No row exists yet, so one is created only for a key that is the current key of a Jira
    	// project; an unknown key returns null.
    	if (p == null) {
    		return null;
    	}
    	
    	//ok, project exists then we can "add" it to the miniwiki store
    	return addProjectWiki(projectkey);
    }

    @Override
    public void removeEntry(WikiEntryObj entry)
    {
        ao.delete(entry);
    }

    @Override
    public void setSyncRequired(String projectKey, boolean syncRequired)
    {
        // The getters and setters below use the lookup result directly, so they need the key of an
        // existing project, and they may create the wiki row as a side effect.
        ProjectWikiObj p = getWikiForProject(projectKey);
        p.setSyncRequired(syncRequired);
        p.save();
    }

    @Override
    public boolean isSyncRequired(String projectKey)
    {
        ProjectWikiObj p = getWikiForProject(projectKey);
        return p.isSyncRequired();
    }

    
    @Override
    public boolean isTemplate(String projectKey)
    {
        ProjectWikiObj p = getWikiForProject(projectKey);
        return p.isTemplate();
    }
    
    @Override
    public void setTemplate(String projectKey, boolean template)
    {
        ProjectWikiObj p = getWikiForProject(projectKey);
        p.setTemplate(template);
        p.save();
    }

    
    @Override
    public boolean isImportable(String projectKey)
    {
        ProjectWikiObj p = getWikiForProject(projectKey);
        return p.isImportable();
    }
    

    @Override
    public void setImportable(String projectKey, boolean importable)
    {
        ProjectWikiObj p = getWikiForProject(projectKey);
        // Turning importable on clears this wiki's own documentation link; turning it off leaves
        // the link as it is.
        if (importable) 
        {
        	//no auto-import
        	p.setDocumentation(null);
        	
        } 

        p.setImportable(importable);
        p.save();
    }

    @Override
    public void syncWikiEntries(String projectKey)
    {
    	// Local switch for the trace output below; with false none of those prints run.
    	boolean debug = false;
   
    	try {
    		
    		// Orphaned wiki records are purged on every call, before the sync flag is checked, so
    		// cleanup happens even when no sync follows.
    		clearProjects();
        	
    		ProjectWikiObj projectWikiObj = this.getWikiForProject(projectKey);
		     	
    		if ( projectWikiObj == null ) {
    			System.out.println("MiniWiki syncWikiEntries p=null, projectKey" + projectKey);
    			return;
    		}
    		if (debug) {
    			System.out.println("*** WikiAoServiceImpl: check if sync required");
    		}
    		
    		// Nothing more is done unless the flag is set; the final setSyncRequired call rewrites
    		// it after a completed run.
    		if (!projectWikiObj.isSyncRequired()) {
    			
		    	return;
        	}
    		
        	if (debug) {
        		System.out.println("------------->  Start Sync for " + projectWikiObj.getProjectkey());
        	}

        	// The issue list is fetched for the logged-in user, and the second pass below treats
        	// it as the set of issues that still back wiki entries.
        	List<Issue> entryIssuesForProject = wikiQueryService.findEntries(projectKey,
        		ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser());
                 
        	// Snapshot taken before the first pass; entries created during that pass are not in
        	// this array, so the second pass never considers them for deletion.
        	WikiEntryObj[] wikiEntriesForProject = projectWikiObj.getWikiEntries();
        	
        	
        	CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
    		
    		// cf stays null when no custom field's untranslated name matches case-insensitively;
    		// the first match wins.
    		CustomField cf = null;
			Collection<CustomField> cfList = customFieldManager.getCustomFieldObjects();
			boolean fieldOk = false;
			boolean fieldExists = false;
			
			if (cfList != null && cfList.size() > 0) {
				for ( CustomField f: cfList) {
					if ( f.getUntranslatedName().equalsIgnoreCase("MiniWiki Parent Folder")) {
						fieldExists = true;
						cf = f;
						break;
					}
				}
			} else {
				System.out.println("****MiniWiki -> JIRA Bug -> custom field manager returned empty custom fields list!!");
			}

			if ( !fieldExists ) {
				//show warning
				System.out.println("*WARNING miniwiki plugin: custom field \"MiniWiki Parent Folder\" does not exist yet");
			}
			       
        	if (debug) {
        		System.out.println( entryIssuesForProject.size() + " Issues to sync (visible to user issue, we need to check for sync)" );
        	}
        	
        	// A null cf also makes the last step keep the sync flag set, so the next call tries
        	// the sync again.
        	if (cf == null) {
        		System.out.println("ERROR!!!: MiniWiki custom field MiniWiki Parent Folder not found in Jira");
        	}
        	
        	//first sync, import FROM jira IN CASE something changed there
        	
        	for ( Issue issue: entryIssuesForProject) {
        		
        		//find an issue that has the same key in the miniwiki database
        		WikiEntryObj wikiEntryObj = null;
        		
        		for (int i=0; i<wikiEntriesForProject.length; i++ ) {
        			if (wikiEntriesForProject[i].getIssuekey().equals(issue.getKey())) {
        				wikiEntryObj = wikiEntriesForProject[i];
        				break;
        			}
        		}
        		
        		try {
        			
        			// The project key stands for the wiki root and is the parent used when the
        			// field is empty.
        			String parentEntryIssue = projectKey;
        			
        			Issue issueParent = null;
        			
        			// The field holds the parent's issue key as text: a value PRJ-12 makes
        			// parentEntryIssue "PRJ-12" and loads that issue.
        			if ( issue.getCustomFieldValue(cf) != null) {
        				parentEntryIssue = issue.getCustomFieldValue(cf).toString();
        				issueParent = ComponentAccessor.getIssueManager().getIssueObject(parentEntryIssue);
        			}
        			
        			
        			// The parent is reset when the field names a key with no issue, or an issue of
        			// another project. For example, in project PRJ, an existing OTH-3 fails the
        			// second test, so the field is rewritten to the key of the issue's own
        			// project.
        			if ((issueParent == null && !parentEntryIssue.equals(projectKey)) ||
        				(issueParent != null && !issueParent.getProjectObject().getKey().equals(projectKey))) {
        			
        				//set default
					
						try {
							MutableIssue i = ComponentAccessor.getIssueManager().getIssueObject(issue.getKey());
							saveValue(i, issue.getProjectObject().getKey(), cf);
							// This assignment runs only after saveValue returns; if saving throws,
							// parentEntryIssue keeps the field's value.
							parentEntryIssue = projectKey;
						} catch ( Exception e) {
							e.printStackTrace();
						}
        			
	        		}
        			
	        		// For a root parent the project key is looked up as an issue key; when no
	        		// entry carries that key the parent is null and addWikiEntry makes a root
	        		// entry.
	        		if (wikiEntryObj == null) {
	        			if (debug) {
	        				System.out.println("miniwiki: add new entry from jira to miniwiki db");
	        			}
	        			//create new entry with right parent, resp. child
	        			wikiEntryObj = addWikiEntry( issue.getKey(), projectWikiObj, getEntryForIssue(parentEntryIssue));
	        		} else {
	        			//already exists on both sides, lets check if parent is still right
	        			//if not then update parent from issue
	        			String parentEntryAO = null;
	        			if (wikiEntryObj.getParentEntry() != null) {
	        				parentEntryAO = wikiEntryObj.getParentEntry().getIssuekey();
	        			}
	        			
	        			// The entry is left alone when its stored parent already matches: it is a
	        			// root and the field points at the project, or its parent's key equals the
	        			// field value exactly.
	        			if ((parentEntryAO == null && parentEntryIssue.equals(projectKey)) ||
        					(parentEntryAO != null && parentEntryAO.equals(parentEntryIssue))) {
	        				//do nothing
	        				continue;
	        			}
	        			
	        			//set parent in child AO object			    
		    			if (!parentEntryIssue.equals(projectKey)) { 
		    				// If the named parent has no wiki entry, the lookup returns null and
		    				// the entry becomes a root. Re-parenting does not assign a new
		    				// position, so the entry keeps its number from the old parent.
		    				wikiEntryObj.setParentEntry(getEntryForIssue(parentEntryIssue));
		    			} else {
		    				wikiEntryObj.setParentEntry(null);
		    			}
		    			wikiEntryObj.save();
	        		}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		
        	}
        	
        	//second sync, remove AO entries that no longer have a matching jira issue
        	
        	for (int i=0; i<wikiEntriesForProject.length; i++ ) {
        		
        		//find the corresponding jira issue for the AO entry
        		Issue fIssue = null;
        		// Linear search per entry; an entry is a deletion candidate only when no fetched
        		// issue has exactly its key.
        		for ( Issue issue: entryIssuesForProject) {
        			if ( issue.getKey().equals(wikiEntriesForProject[i].getIssuekey()) ) {
        				fIssue = issue;
        				break;
        			}
        		}
        		
        		//if no matching issue was found
        		if (fIssue == null) {
        			
        			if (debug) {
	        				System.out.println("miniwiki: db need to be sync! folder " + wikiEntriesForProject[i].getIssuekey() );
	        			}
        			
        			String folderKey = wikiEntriesForProject[i].getIssuekey();
        			// Absence from the list alone is not enough: the entry is kept when its issue
        			// still exists, was not moved and is still a folder.
        			boolean removeOldEntry = isFolderKeyOutdated(folderKey);
        			
	        		if (removeOldEntry) {
	        				if (debug) {
	        					System.out.println("miniwiki: sync issue: " + folderKey );
	        				}
        				
	        				// Direct children are detached to the root before the entry is
	        				// deleted, so no surviving row keeps the deleted row as its parent.
	        				clearChildren(wikiEntriesForProject[i]);
        					removeEntry(wikiEntriesForProject[i]);
	        			}
        		}
        	}
        	// The flag is cleared when the parent field was found and stays set when it was not.
        	// An exception earlier in the run skips this line and leaves the flag as it was.
        	setSyncRequired(projectKey, cf == null);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	
    }
    
    @Override
    public void syncWikiEntries(String projectKey, Issue issueToIndex)
    {
    	try {
    		clearProjects();
   		
    		ProjectWikiObj projectWikiObj = this.getWikiForProject(projectKey);
		
    		// Returns before reindexing when no sync is pending. Otherwise the given issue is
    		// reindexed before the full sync, which calls clearProjects a second time.
    		if ( ! projectWikiObj.isSyncRequired() ) return;
    		
    		if (issueToIndex != null ) {
	        	IssueIndexingService indexing = ComponentAccessor.getComponent(IssueIndexingService.class);
	        	indexing.reIndex(issueToIndex);
	        }
	        
	      
	        syncWikiEntries(projectKey);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        
    }

    
    /**
     * Returns true for a key that is unknown, belongs to a moved issue, loads no issue, or names
     * an issue whose type is not "MiniWiki Folder". It returns false only for an existing, unmoved
     * folder issue. If the existence check throws, the remaining checks still run.
     */
    public boolean isFolderKeyOutdated(String folderKey) {
    	
    	try {
        //check if issue exists                 
	    boolean isKeyExist = ComponentAccessor.getIssueManager().isExistingIssueKey(folderKey);
		if (!isKeyExist) { return true; }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
    	
        //check if the issue has been moved
        Issue movedIssue =  ComponentAccessor.getIssueManager().findMovedIssue(folderKey);
        if (movedIssue != null) { return true; }
        
        MutableIssue issue = ComponentAccessor.getIssueManager().getIssueObject(folderKey);
        if (issue == null) { return true; }
        
       
    	//check if it is indeed a folder
        boolean isFolder = issue.getIssueType().getName().equals("MiniWiki Folder");      
        if (!isFolder) { return true; }

    	return false;
    }
    
    

    @Override
    public void removeDocumentationForProject(String projectKey)
    {
        ProjectWikiObj ownProject = this.getWikiForProject(projectKey);
        ownProject.setDocumentation(null);
        ownProject.save();
 
    }

    /**
     * Only direct children are detached and saved, so each child becomes a root that keeps its own
     * subtree. Their positions are not renumbered.
     */
    private void clearChildren( WikiEntryObj wikiEntryObj) {
    	
		if (wikiEntryObj.getChildEntries() != null && wikiEntryObj.getChildEntries().length > 0) {
			
			WikiEntryObj[] children = wikiEntryObj.getChildEntries();
			
			for (WikiEntryObj child: children) {
				 child.setParentEntry(null);
				 child.save();
			}
		}
	
    }
    
    
    /**
     * Returns the first start page stored for the key, or null when there is none or the query
     * throws.
     */
    private StartPageObj findProjectStartPage(String key) {
    	
    	try {
			 StartPageObj[] list = null;
        
        	 list = ao.find(StartPageObj.class,
					Query.select().where(" PROJECTKEY = ?", key));
			
        	 if (list.length > 0) {
	            return list[0];
	        }
        
        return null;
        
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    @Override
    public StartPageObj getProjectStartPage(ProjectWikiObj projectWikiObj) {
    	
    	
    	StartPageObj startPageObj = findProjectStartPage(projectWikiObj.getProjectkey());
 
        
        // On first access a start page row is saved, and then one link row is created for each
        // picture title from TileProvider, using that title's path and default link.
        if (startPageObj == null ) {
        	//it doesn't exist yet, lets create a default start page
        
        	StartPageObj projectStartPageObj = ao.create(StartPageObj.class);
        	
        	projectStartPageObj.setProjectkey(projectWikiObj.getProjectkey());
        	
        	projectStartPageObj.save();
        	
        	//now lets initialize the tile for the first time
        	TileProvider tileProvider = new TileProvider(projectWikiObj.getProjectkey());
          
        	List<String> options = tileProvider.getPics();

        	for (String picTitle : options)
		    {
                final LinkEntryObj link = ao.create(LinkEntryObj.class);
                link.setProjectStartPage(projectStartPageObj);
                link.setPicture(tileProvider.getPath(picTitle));
                link.setLink(tileProvider.getDefaultLink(picTitle));
                link.save();
		    }
        }
        
        // The page is read back by key, so both branches return the stored row rather than the
        // local object.
        return findProjectStartPage(projectWikiObj.getProjectkey());
    	
    }
    
    
    
       
    /**
     * For each wiki record whose key no longer resolves to a Jira project, this deletes the
     * record's entries, clears the documentation links of its exports, deletes its start page with
     * its links, and finally deletes the record. An exception outside the per-project lookup stops
     * the remaining records from being processed.
     */
    private void clearProjects() {
    
    	try {
    	List<Project> projs = ComponentAccessor.getProjectManager().getProjectObjects();
        ProjectWikiObj[] projWikiObjs = findAllProjectObjs();
        
        // findAllProjectObjs returns null when there are no wiki rows, so an empty store ends the
        // cleanup here.
        if (projs == null || projWikiObjs == null) {
        	return;
        }
        
        List<ProjectWikiObj> delList = Arrays.asList(projWikiObjs);
        
        for (ProjectWikiObj p: delList) {
        	
        	Project pro = null;
        	
        	try { 
        		pro = ComponentAccessor.getProjectManager().getProjectByCurrentKey(p.getProjectkey());
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        	
        	// A lookup that throws leaves pro null, and that case is handled the same as a missing
        	// project.
        	if (pro == null) {
        
        		//delete wiki entries
        		List<WikiEntryObj> entries = Arrays.asList(p.getWikiEntries());
        		for (WikiEntryObj weo: entries) {
        			// Each entry's parent and wiki references are cleared and saved before the
        			// delete, so the row no longer points at other rows when it is removed.
        			weo.setParentEntry(null);
        			weo.setProjectWikiObj(null);
    				weo.save(); 
        			ao.delete(weo);
        		}
        		
        		//clear documentation references of exports
        		List<ProjectWikiObj> exports = Arrays.asList(p.getExports());
        		// Each wiki listed in getExports has its documentation link cleared before this
        		// record is deleted.
        		for (ProjectWikiObj export: exports) {
        			export.setDocumentation(null);
        			export.save();
        		} 
        			
        		//delete start page
        		StartPageObj startPage = findProjectStartPage(p.getProjectkey());
        		
                if (startPage != null) {
                	List<LinkEntryObj> links = Arrays.asList(startPage.getLinks());
                	for (LinkEntryObj link: links) {
                		link.setProjectStartPage(null);
                		ao.delete(link);
                	}
                	ao.delete(startPage);
                }
              
                // The record's own documentation link is cleared and saved before the delete, just
                // as for the entries above.
                p.setDocumentation(null);
                p.save();
	            //delete project object
	        	ao.delete(p);
	        	
        	}
        	
        }
        
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
    
    }
    
    /**
     * Returns null rather than an empty array when there are no rows or the query throws.
     */
    private ProjectWikiObj[] findAllProjectObjs() {
    	
    	try {
			 ProjectWikiObj[] list = null;
        
        	 list = ao.find(ProjectWikiObj.class);
        	
        	 if (list != null && list.length > 0) {
	            return list;
	        }
        
        return null;
        
    	} catch(Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    
    
    @Override
    public List<ProjectWikiObj> findImportableWikis() {
    	
    	try {
			 ProjectWikiObj[] list = null;
        
        	 list = ao.find(ProjectWikiObj.class,
					Query.select().where("IMPORTABLE = '1'"));
        	
        	 if (list.length > 0) {
	            return Arrays.asList(list);
	        }
        
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
        return new ArrayList<ProjectWikiObj>();
        
    	
    }
    
    @Override
    public void updateLinkEntry(LinkEntryObj linkEntryObj, String link) {
    	
    	linkEntryObj.setLink(link);
    	linkEntryObj.save();
    }
    
    
    @Override
    public void updateStartPage(StartPageObj spo, String htmlZone, String htmlContent) {
    	
    	// Zone "1" writes the first HTML block and any other zone string writes the second; a null
    	// zone throws before anything is saved.
    	if (htmlZone.equals("1")) {
    		spo.setFirstHTMLContent(htmlContent);
    	} else {
    		spo.setSecondHTMLContent(htmlContent);
    	}
    	spo.save();
    }
  
    
    
    @Override
    public void setDocumentationForProject(String importProject, String projectKey)
    {
    
       
        // Both wikis are created on demand if their projects exist. When importProject has no Jira
        // project, doku is null and the link is cleared instead.
        ProjectWikiObj doku = this.getWikiForProject(importProject);
        
        //update reference
        ProjectWikiObj ownProject = this.getWikiForProject(projectKey);
       
                
        ownProject.setDocumentation(doku);
        ownProject.save();     
      
    }
    
 @Override
    public List<ProjectWikiObj> findTemplateWikis() {
    	
    	try {
			 ProjectWikiObj[] list = null;
        
        	 // Same pattern as findImportableWikis, but for the TEMPLATE column.
        	 list = ao.find(ProjectWikiObj.class,
					Query.select().where("TEMPLATE = '1'"));
        	
        	 if (list.length > 0) {
	            return Arrays.asList(list);
	        }
        
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
        return new ArrayList<ProjectWikiObj>();
        
    	
    }
    @SuppressWarnings("deprecation")
	private void saveValue(MutableIssue issue, String valueToSave, CustomField customField) throws FieldLayoutStorageException {
	    // The value is set on the issue object first, so getModifiedFields can supply the
	    // ModifiedValue. updateValue then writes that value through the field with the issue's
	    // layout item, without a full issue update.
	    issue.setCustomFieldValue(customField, valueToSave);

	    Map<String, ModifiedValue> modifiedFields = issue.getModifiedFields();
	    FieldLayoutItem fieldLayoutItem = ComponentAccessor.getFieldLayoutManager().getFieldLayout(issue).getFieldLayoutItem(customField);
	    DefaultIssueChangeHolder issueChangeHolder = new DefaultIssueChangeHolder();
	    ModifiedValue modifiedValue = modifiedFields.get(customField.getId());
	    customField.updateValue(fieldLayoutItem, issue, modifiedValue, issueChangeHolder);
	}

	@Override
    public String getProjectDescription(String projectKey)
    {
        // Uses the first row for the key; with no row the description is the empty string.
        WikiRootDataObj[] data = ao.find(WikiRootDataObj.class,
        		Query.select().where(" PROJECTKEY = ?", projectKey) );
        
        if ( (data != null) && (data.length > 0) )
        {
            return data[0].getProjectDescription();
        }
        
        return "";
    }
	
	
	@Override
    public String getProjectDescriptionHTML(String projectKey)
    {
        String html = this.getProjectDescription(projectKey);
        
        JiraRendererPlugin wikiRenderer = null;
        // The description is rendered with the renderer type reported by the query service. With
        // no type, no renderer or a blank result, the raw text is HTML-escaped instead, so "a < b"
        // comes back as "a &lt; b".
        String renderType = wikiQueryService.getAvailableRenderTypeForProject();
        
        if ( (renderType!= null) && (renderType.length() > 0) )
        {
        	RendererManager  renderManager = ComponentAccessor.getRendererManager();
        	wikiRenderer = renderManager.getRendererForType(renderType);
        }
        
        if (wikiRenderer != null)
        {
            String renderedContent = wikiRenderer.render(html, null);
            
            if (StringUtils.isNotBlank(renderedContent))
            {
                return renderedContent;
            }
        }
        
        return escapeHtml(html);
        
    }

    @Override
    public void setProjectDescription(String projectKey, String description)
    {
    
        // Updates the first matching row, or creates a row when none exists for the key.
        WikiRootDataObj[] data = ao.find(WikiRootDataObj.class,
        		Query.select().where(" PROJECTKEY = ?", projectKey) );
        
        if ( (data != null) && (data.length > 0) )
        {
            data[0].setProjectDescription(description);
            data[0].save();
        }
        else 
        {
            WikiRootDataObj wikiRootDataObj = ao.create(WikiRootDataObj.class);
            wikiRootDataObj.setProjectkey(projectKey);
            wikiRootDataObj.setProjectDescription(description);
            wikiRootDataObj.save();
        }
    }   
	
    @Override
    public void setIssueParent(String issueKey, String parentKey){
    	//update ao
    	   	 	
    	 	WikiEntryObj issueObj = getEntryForIssue(issueKey);
    	 	// The issue's entry must exist. A missing parent entry makes it a root in the wiki
    	 	// table, while the custom field still receives parentKey. The table is saved before
    	 	// the field is written, and a failure writing the field is only printed.
    	 	WikiEntryObj parentObj = getEntryForIssue(parentKey);
    	 	issueObj.setParentEntry(parentObj);
    		issueObj.save();
    		
    		//update custom field
    		
    		this.updateParentEntryCF(issueKey, parentKey);
    	    
    } 
    
    
    
    public void updateParentEntryCF(String issueKey, String parentKey){
    	
    	 try {
			 
    		 // The field is looked up by name on every call; any exception while loading the issue
    		 // or saving the value is printed and swallowed.
    		 CustomField cf = getCustomFieldByName("MiniWiki Parent Folder");
    		 
    		 //set default
    		 MutableIssue i = ComponentAccessor.getIssueManager().getIssueObject(issueKey);
    		 saveValue(i, parentKey, cf);
    		 
                     	
         } catch(Exception e) {
        	 	e.printStackTrace();
         }
    	
    }
    
    /**
     * Matches the untranslated name case-insensitively, takes the first match, and returns null
     * when none matches or the list is empty.
     */
    private CustomField getCustomFieldByName(String cfName) {
    	
    	CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
    	CustomField cf = null;
	    Collection<CustomField> cfList = customFieldManager.getCustomFieldObjects();
		
		if (cfList != null && cfList.size() > 0) {
			for ( CustomField f: cfList) {
				if ( f.getUntranslatedName().equalsIgnoreCase(cfName)) {
					cf = f;
					break;
				}
			}
		}
	
		return cf;
    }
    
    
    
       
	public String getProjectStatus(String projKey) {
		
	    
		return wikiQueryService.getProjectWikiStatus(projKey);
	
		
	
	}

	@Override
	public WikiBoardData getWikiBoardData(String projKey, String issueKey, DomService domService)
	{
 
		// Each early return hands back this object with the permission message as page title, so
		// the caller gets displayable data and never null.
		WikiBoardData data = new WikiBoardData();
	
        if ( projKey == null || projKey.trim().length() == 0 ) { data.setPageTitle(i18helper.getText("eu.rallalor.wiki.board.permission"));; return data; }
        // An empty issue key means the project page itself is shown.
        if ( issueKey == null || issueKey.trim().length() == 0 ) issueKey = projKey;
        
        ApplicationUser user = ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser();
        
        boolean isExternal = false;
        Project projFromProjKey = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projKey);
        // The issue key is also tried as a project key; a match means the board shows a project
        // page rather than an issue.
        Project projFromIssueKey = ComponentAccessor.getProjectManager().getProjectByCurrentKey(issueKey);
        data.setProjectKey(projKey);
        data.setIssueKey(issueKey); 
        if ( projFromProjKey == null ) { data.setPageTitle(i18helper.getText("eu.rallalor.wiki.board.permission")); return data; }
        data.setProjectName(projFromProjKey.getName());
        
        
 
        boolean issueIsProject = projFromIssueKey != null;
        data.setIssueIsProject(issueIsProject);
        // External means the issue key is neither the project key nor prefixed by it. For project
        // PRJ, PRJ-5 is internal, while OTH-5 or OTH is external.
        data.setIsExternal(!issueKey.equals(projKey) && !issueKey.startsWith(projKey + "-"));
        data.setCanAdministerProject(false);
        data.setCanEditIssue(false);
        
        if ( issueIsProject )
        {
        	//we need to check if user has browse permission for the project
        	boolean canBrowseProject = ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, projFromIssueKey, user);
        	if (!canBrowseProject) {
        		data.setPageTitle(i18helper.getText("eu.rallalor.wiki.board.permission"));
        		return data;
        	}
            // Project administration is checked against the project named by the issue key, which
            // for external boards is not projKey's project.
            data.setCanAdministerProject(ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.ADMINISTER_PROJECTS, projFromIssueKey, user));
            
            // issue key is the project key in this case
            if ( ! issueKey.equalsIgnoreCase(projKey) ) {
                isExternal = true;
                data.setIsExternal(isExternal);
            }
        	
        	data.setPageTitle(projFromIssueKey.getName());
        	data.setDescriptionHtml(this.getProjectDescriptionHTML(projFromIssueKey.getKey()));  
        	
        } else {
        
        	FieldLayoutManager fieldLayoutManager = ComponentAccessor.getFieldLayoutManager();  
        	
        	// The issue lookup ignores case. With no match, data keeps only the keys and project
        	// name and still goes on to the breadcrumb step.
        	Issue issue = ComponentAccessor.getIssueManager().getIssueByKeyIgnoreCase(issueKey);
        	if ( issue != null ) { 
        		
        		boolean canBrowseProject = ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.BROWSE_PROJECTS, issue, user);
            	if (!canBrowseProject) {
            		data.setPageTitle(i18helper.getText("eu.rallalor.wiki.board.permission"));
            		return data;
            	}
            	
                data.setCanEditIssue(ComponentAccessor.getPermissionManager().hasPermission(ProjectPermissions.EDIT_ISSUES, issue, user));
                
                data.setPageTitle(issue.getSummary());
                
                FieldLayoutItem fieldLayoutItem = fieldLayoutManager.getFieldLayout(issue).getFieldLayoutItem("description");
                
                if (fieldLayoutItem != null )
                {
                    // The description is rendered with the renderer configured for the issue's
                    // description field. Blank output falls back to the escaped raw description,
                    // which is null when the issue has none.
                    String renderedContent = ComponentAccessor.getRendererManager().getRenderedContent(fieldLayoutItem, issue);
                    
                    if (StringUtils.isNotBlank(renderedContent))  
                    {     
                    	data.setDescriptionHtml(renderedContent);
                    } else {
                    	data.setDescriptionHtml(escapeHtml(issue.getDescription()));
                    
                    }
                } else {
                	data.setDescriptionHtml(escapeHtml(issue.getDescription()));
                
                }
            }
        }
  
        
        // Breadcrumbs are built only for issue pages.
        if ( !data.getIssueIsProject() )
        setBreadCrumbData(data, domService);
        
        return data;
    }
        
		
	

	/**
	 * Replaces &, <, >, " and ' with entities, so Tom's <b> becomes Tom&#39;s &lt;b&gt;. Null
	 * input returns null.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private void setBreadCrumbData(WikiBoardData data, DomService domService)
    {
        try
        {
            // Keys are read from the end of the returned list to its start, and each becomes a
            // crumb with the issue's summary. Any exception, such as a key with no issue, silently
            // stops adding crumbs and keeps those already added.
            List<String> keys = domService.getRelevantTreePartsKeyList( this.getEntryForIssue(data.getIssueKey()) );
            for (int i = 0; i < keys.size(); i++)
            {
                int j = keys.size() - i - 1;

              
                Issue pIssue = ComponentAccessor.getIssueManager().getIssueObject(keys.get(j));
                data.getBreadCrumbList().add(new BreadCrumbData( false, pIssue.getKey(), pIssue.getSummary()));  
            }

        }
        catch (Exception e)
        {
            
        }
    }
	
	

	
	@Override
	public List<String>  getParentHierarchyForIssue(String issueKey) {
		
		List<String> parents =  new ArrayList<String>();
		if ( issueKey != null && issueKey.length() != 0 )  {
			
			// Builds the path root first: the issue's key is added, then each ancestor is inserted
			// at the front, so C under B under A gives [A, B, C]. A null, empty or unknown key
			// gives an empty list.
			WikiEntryObj wikiObj = this.getEntryForIssue(  issueKey );
			
			if (wikiObj != null)
			{
				parents.add(wikiObj.getIssuekey());
			}
			
			while (wikiObj != null && wikiObj.getParentEntry() != null)
				{
				   wikiObj = wikiObj.getParentEntry();
				   parents.add(0, wikiObj.getIssuekey());
				}
		} else {
		  		
				//return empty list
		}
		
		return parents;
		
	}

	

}
