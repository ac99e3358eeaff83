/*
 * Keeps the wiki hierarchy in step with Jira issue events and runs the plugin's installation
 * routine after startup. The Spring lifecycle registers the bean with the event publisher in
 * afterPropertiesSet and unregisters it in destroy. For issues of type "MiniWiki Folder",
 * creation, deletion and moves always trigger a resync. Updates trigger one only when the change
 * log includes the "MiniWiki Parent Folder" field. For other issues, only a move or update that
 * changes the issue type to or from the folder type triggers a resync. Each resync first marks the
 * project as needing sync, then calls syncWikiEntries.
 */
package eu.rallalor.wiki.service;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.LocaleManager;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.web.action.admin.translation.TranslationManager;
import com.atlassian.plugin.event.PluginEventListener;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import eu.rallalor.installer.services.InstallationService;
import eu.rallalor.installer.services.InstallationServiceImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.ofbiz.core.entity.GenericValue;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class IssueCreationListenerService implements InitializingBean, DisposableBean {		  

	private final EventPublisher eventPublisher;
	private final WikiAoService wikiAoService;
	private final InstallationService installationService;
	
	/**
	 * Only controls extra standard-output messages on the non-folder path.
	 */
	private boolean debug = false;

	
	/**
	 * Most injected managers are only passed on to the InstallationServiceImpl built here; the
	 * listener itself uses the event publisher and wiki service.
	 */
	public IssueCreationListenerService(EventPublisher eventPublisher, 
			ActiveObjects ao,
			WikiQueryService wikiQueryService,
			IssueTypeManager issueTypeManager,
	        FieldLayoutManager fieldLayoutManager,
	        FieldConfigSchemeManager fieldConfigSchemeManager,
	        FieldScreenSchemeManager fieldScreenSchemeManager,
	        ConstantsManager constantsManager,
	        TranslationManager translationManager,
	        LocaleManager localeManager,
	        ManagedConfigurationItemService managedConfigurationItemService) {
		    this.eventPublisher = eventPublisher;
		    this.wikiAoService = new WikiAoServiceImpl(ao, wikiQueryService);
		    this.installationService = new InstallationServiceImpl(issueTypeManager, fieldLayoutManager, fieldConfigSchemeManager, fieldScreenSchemeManager, constantsManager, translationManager,localeManager, managedConfigurationItemService);		    
	}
	
	@EventListener
	public void onIssueEvent(IssueEvent issueEvent) {
		Long eventTypeId = issueEvent.getEventTypeId();
		Issue issue = issueEvent.getIssue();
		
	    Project project = issue.getProjectObject();
	    String projectKey = project.getKey();

	    
	    
	    IssueType issueType= issue.getIssueTypeObject();
		
	    // Folder issues are recognised only by this exact issue type name.
	    if(!issueType.getName().equals("MiniWiki Folder")){
			if (eventTypeId.equals(EventType.ISSUE_MOVED_ID) || eventTypeId.equals(EventType.ISSUE_UPDATED_ID) ) {
				try {
					if(debug){
						System.out.println("not folder moved or updated -> type "+issueType.getName()+", key "+issue.getKey());
					}
					// Change items are read by querying the ChangeItem rows whose group equals the
					// change log's id. Any exception during this is printed, and the event is
					// otherwise ignored.
					List<GenericValue> changeItems = null;
					GenericValue changeLog = issueEvent.getChangeLog();
					HashMap<String,Object> fields = new HashMap<String,Object>();
					fields.put("group", changeLog.get("id"));
					changeItems = changeLog.internalDelegator.findByAnd("ChangeItem", fields);			
					Iterator iterator = changeItems.iterator();
					while (iterator.hasNext()) {
						GenericValue changeVal = (GenericValue) iterator.next();
						String field = changeVal.getString("field");
						// The method returns after the first issuetype change item, whether or not
						// the folder type was involved. For example, Task → MiniWiki Folder causes
						// a resync, while Task → Bug does not.
						if (field.equalsIgnoreCase("issuetype")){
							String oldIssueType = changeVal.getString("oldstring");
							String  newIssueType= changeVal.getString("newstring");
							if((oldIssueType.equals("MiniWiki Folder") || newIssueType.equals("MiniWiki Folder"))){
								if(debug){
									System.out.println("not folder moved or updated -> syncing "+issue.getKey());
								}
								this.wikiAoService.setSyncRequired(projectKey, true);
								wikiAoService.syncWikiEntries(projectKey, issue);
							}
							return;
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				}			
			}
			// Every other event type on a non-folder issue is ignored.
			return;
		}

		if (eventTypeId.equals(EventType.ISSUE_CREATED_ID) || eventTypeId.equals(EventType.ISSUE_DELETED_ID) || eventTypeId.equals(EventType.ISSUE_MOVED_ID)) {
			this.wikiAoService.setSyncRequired(projectKey, true);
			wikiAoService.syncWikiEntries(projectKey, issue);
		} else if (eventTypeId.equals(EventType.ISSUE_UPDATED_ID)) {
			try {
				List<GenericValue> changeItems = null;
				GenericValue changeLog = issueEvent.getChangeLog();
				HashMap<String,Object> fields = new HashMap<String,Object>();
				fields.put("group", changeLog.get("id"));
				changeItems = changeLog.internalDelegator.findByAnd("ChangeItem", fields);			
				Iterator iterator = changeItems.iterator();
				while (iterator.hasNext()) {
					GenericValue changeVal = (GenericValue) iterator.next();
					String field = changeVal.getString("field");
					// The field name is compared case-insensitively, and the first match triggers
					// a single resync and ends the scan.
					if (field.equalsIgnoreCase("MiniWiki Parent Folder")){
						this.wikiAoService.setSyncRequired(projectKey, true);
						wikiAoService.syncWikiEntries(projectKey, issue);
						return;						
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}			
		} 
	}

	public void destroy() throws Exception {
        eventPublisher.unregister(this);
    }

    public void afterPropertiesSet() throws Exception {
        eventPublisher.register(this);
    }
	
	@PluginEventListener
    public void onPluginEnabled(PluginEnabledEvent event) {
        // Runs for every plugin enabled in the system; only this plugin's key continues.
        String startUpPluginKey = event.getPlugin().getKey();
    	        
    	if(startUpPluginKey.equalsIgnoreCase("eu.rallalor.miniwiki")) {
    		// installation runs after a 10 second delay
	        final Timer timer = new Timer(true);
	        timer.schedule( 
	        	    new TimerTask() {
	        	        @Override
	        	        public void run() {
	        	            doWikiInstallation();
	        	            timer.cancel();
	        	        }
	        	    }, 
	        	    10000 
	        	);
    	}
    }
	
	/**
	 * A failed installation is printed to standard output with its stack trace and is not thrown
	 * on; the message line is printed only when a message exists.
	 */
	private void doWikiInstallation() {
        if(installationService != null) {
			try {												
				this.installationService.install();					
			} catch (Exception ex) {
				if (ex.getMessage() != null) {
					System.out.println("*** MiniWiki Installation ERROR: " + ex.getMessage());
				}
				ex.printStackTrace();
			}
        }
	}

}
