package eu.rallalor.installer.helper;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.action.screen.AddFieldToScreenUtil;
import com.atlassian.jira.action.screen.AddFieldToScreenUtilImpl;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItem;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemBuilder;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.customfields.option.Options;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.OrderableField;
import com.atlassian.jira.issue.fields.config.FieldConfigScheme;
import com.atlassian.jira.issue.fields.config.manager.FieldConfigSchemeManager;
import com.atlassian.jira.issue.fields.config.manager.IssueTypeSchemeManager;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayout;
import com.atlassian.jira.issue.fields.layout.field.EditableFieldLayoutImpl;
import com.atlassian.jira.issue.fields.layout.field.FieldLayout;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItemImpl;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.screen.FieldScreen;
import com.atlassian.jira.issue.fields.screen.FieldScreenImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenLayoutItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenScheme;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItem;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeItemImpl;
import com.atlassian.jira.issue.fields.screen.FieldScreenSchemeManager;
import com.atlassian.jira.issue.fields.screen.FieldScreenTab;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenScheme;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntity;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeEntityImpl;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeImpl;
import com.atlassian.jira.issue.fields.screen.issuetype.IssueTypeScreenSchemeManager;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.IssueOperations;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.I18nHelper;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.plugin.Plugin;

import eu.rallalor.wiki.helper.Utility;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javax.security.auth.Subject;

import org.ofbiz.core.entity.GenericValue;

public class Installer {

    private IssueTypeManager issueTypeManager;
    private FieldConfigSchemeManager fieldConfigSchemeManager;
    private FieldScreenSchemeManager fieldScreenSchemeManager;
    private FieldLayoutManager fieldLayoutManager;
    private ConstantsManager constantsManager;
    private ManagedConfigurationItemService managedConfigurationItemService;
    private I18nHelper i18helper;
    
    public Installer(IssueTypeManager issueTypeManager, FieldConfigSchemeManager fieldConfigSchemeManager, 
    		FieldScreenSchemeManager fieldScreenSchemeManager, 
    		ConstantsManager constantsManager, FieldLayoutManager fieldLayoutManager, ManagedConfigurationItemService managedConfigurationItemService) {
        
    	this.issueTypeManager = issueTypeManager;
        this.fieldConfigSchemeManager = fieldConfigSchemeManager; 
        this.fieldScreenSchemeManager = fieldScreenSchemeManager;
        this.fieldLayoutManager = fieldLayoutManager;
        this.constantsManager = constantsManager;
        this.managedConfigurationItemService = managedConfigurationItemService;
        this.i18helper = ComponentAccessor.getI18nHelperFactory().getInstance(ComponentAccessor.getJiraAuthenticationContext().getLoggedInUser());
        
    }    
    
    public IssueType getExistingIssueType(String name){    	
        IssueType it = null;
    	for(IssueType i : issueTypeManager.getIssueTypes()){
            if(i.getName().equals(name)){            
                it = i;
            }
        }
        return it;
    }
    
    public boolean checkIssueTypeFieldScreenScheme(String name){    	
    	for(IssueTypeScreenScheme i : ComponentAccessor.getIssueTypeScreenSchemeManager().getIssueTypeScreenSchemes()){
            if(i.getName().equals(name)){            
                return true;
            }
        }
        return false;
    }
    
    public IssueType buildIssueType(String name, String desc, String iconUrl){
        IssueType issueType = null;
            for(IssueType i : issueTypeManager.getIssueTypes()){
                if(i.getName().equals(name)){            
                    issueType = i;
                    break;
                }
            }
            if(issueType == null){
                issueType = issueTypeManager.createIssueType(name, desc, iconUrl);
            }
        return issueType;
    }
    
    public void associateFieldToScreen(Field field, FieldScreen fieldScreen) {
		AddFieldToScreenUtil addfieldToScreenUtil = new AddFieldToScreenUtilImpl(ComponentAccessor.getJiraAuthenticationContext(), ComponentAccessor.getFieldManager(), ComponentAccessor.getFieldScreenManager());
		addfieldToScreenUtil.setFieldScreenId(fieldScreen.getId());
				
		FieldScreenTab tab = fieldScreen.getTabs().get(0);

		FieldScreenLayoutItem item = null;
		for (FieldScreenLayoutItem i : tab.getFieldScreenLayoutItems()) {
			// getOrderableField may throw for some items; log it and check the next one
			try {
				if (i.getOrderableField().getName().equals(field.getName())) {
					item = i;
					break;
				}
			} catch (Exception e) {

				System.out.println(e.getMessage());
			}
		}

		if (item == null) {
			tab.addFieldScreenLayoutItem(field.getId());
			tab.store();
		}
	}
    
    public FieldScreenScheme builScreenSchemes(String name){
        FieldScreenScheme scheme = null;
        for(FieldScreenScheme s : fieldScreenSchemeManager.getFieldScreenSchemes()){
            if(s.getName().equals(name)){
                scheme = s;
            }
        }
        if(scheme == null){
            scheme = new FieldScreenSchemeImpl(fieldScreenSchemeManager, null);
            scheme.setName(name);
        }
        return scheme;
    }
    
    public boolean checkFieldScreenScheme(String name){    	
        for(FieldScreenScheme s : fieldScreenSchemeManager.getFieldScreenSchemes()){
            if(s.getName().equals(name)){
               return true;
            }
        }
        return false;
    }
    
    public EditableFieldLayout 	buildEditableFieldLayout(String name, String desc, List<FieldLayoutItem> items){
        EditableFieldLayout editableFieldLayout = null;
        
        for(EditableFieldLayout e : fieldLayoutManager.getEditableFieldLayouts()){
            if(e.getName().equals(name)){
                editableFieldLayout = e;
                break;
            }
        }
        if(editableFieldLayout == null){
            editableFieldLayout = new EditableFieldLayoutImpl(null, items);
            editableFieldLayout.setName(name);
            editableFieldLayout.setDescription(desc);
            editableFieldLayout = fieldLayoutManager.storeAndReturnEditableFieldLayout(editableFieldLayout);
        }
        return editableFieldLayout;            
    }
    
    public boolean checkFieldLayoutSchemeEntity(String name) {
    	for(EditableFieldLayout e : fieldLayoutManager.getEditableFieldLayouts()){
            if(e.getName().equals(name)){
            	return true;
            }
        }
    	return false;
    }
    
    
    public FieldLayoutItem buildFieldLayoutItem(OrderableField field, boolean hidden, boolean required){
    	FieldLayoutItemImpl.Builder builder = new FieldLayoutItemImpl.Builder();
    	builder.setFieldDescription("");
    	builder.setOrderableField(field);
    	builder.setHidden(hidden);
    	builder.setRequired(required);    	
        
        return builder.build();
    }
    
    public FieldScreen buildFieldScreen(String name,String description, String id,String tabName){  
        FieldScreenManager manager = ComponentAccessor.getFieldScreenManager();
        FieldScreen screen = null;
        
        if (id != null) {
			screen = manager.getFieldScreen(Long.parseLong(id));
		}

        if (screen == null) {
        	for(FieldScreen s :  manager.getFieldScreens()){
                if(s.getName().equals(name)){
                    screen = s;
                    break;
                }
            }
        }
                       
        if(screen == null){
            screen = new FieldScreenImpl(manager);
            
            if (id != null) {
            	screen.setId(Long.parseLong(id));
            }
            screen.setName(name);            
            screen.setDescription(description);            
            screen.addTab(tabName);            
            screen.store();
        }
        
        manager.updateFieldScreen(screen);
        
        return screen;
    }
    
    public boolean checkFieldScreen(String name){
        FieldScreenManager manager = ComponentAccessor.getFieldScreenManager();
               
        for(FieldScreen s :  manager.getFieldScreens()){
            if(s.getName().equals(name)){
                return true;
            }
        }
        return false;
    }
    
    public CustomField buildCustomfield(String name, String desc, String type, String searchtype, List<IssueType> issueTypes){
        List<JiraContextNode> globalContexts = new ArrayList<JiraContextNode> ();    	
        globalContexts.add(GlobalIssueContext.getInstance());
                
        CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
        CustomField cf = null;
        try{        	
        	customFieldManager.refresh();
        	Collection<CustomField> cfList = customFieldManager.getCustomFieldObjects();
            
        	boolean fieldOk = false;
            boolean fieldExists = false;
            if( cfList != null && cfList.size() > 0 ) {
	            for(CustomField f : cfList){
	                if(f.getUntranslatedName().equalsIgnoreCase(name)){
	                    cf = f;	                    
	                    fieldExists = true;
	                    break;
	                }
	            }
            }
            
            if (fieldExists == false) {
            	System.out.println("*WARNING miniwiki plugin: custom field \"" + name + "\" does not exist yet");
            }
            
            CustomFieldType cfType = customFieldManager.getCustomFieldType(type);
            if(cf == null && cfType != null) {
	            CustomFieldSearcher searcher = customFieldManager.getCustomFieldSearcher(searchtype);
	
	            cf = customFieldManager.createCustomField(name, desc, cfType, searcher, globalContexts, issueTypes);
	            
	            ManagedConfigurationItem managedField = managedConfigurationItemService.getManagedCustomField(cf);
	          	if (managedField != null) {
	          		ManagedConfigurationItemBuilder builder = ManagedConfigurationItemBuilder.builder(managedField);
	    			builder.setManaged(true);
	    			builder.setConfigurationItemAccessLevel(ConfigurationItemAccessLevel.LOCKED);
	    			managedField = builder.build();
	    			managedConfigurationItemService.updateManagedConfigurationItem(managedField);
	          	}
            }
           
        }catch(Exception e){
           e.printStackTrace();
        }
        return cf;
    }
    
    public boolean checkCustomField(String name){
    	CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
        CustomField cf = null;    
        try{        	
        	cf = customFieldManager.getCustomFieldObjectByName(name);
        
        }catch(Exception e){
           e.printStackTrace();
        }
        if (cf == null)
        	return false;
        return true;
    }
    
    public void buildScreenSchemeItem(FieldScreenScheme scheme, FieldScreen fieldScreen, ScreenableIssueOperation issueOperation){
        FieldScreenSchemeItem item = null;
        for(FieldScreenSchemeItem i : scheme.getFieldScreenSchemeItems()){
           if(i.getFieldScreen().getName().equals(fieldScreen.getName()) && Objects.equals(i.getIssueOperation(), issueOperation)){
               item = i;
           }
        }
        if(item == null){
            item = new FieldScreenSchemeItemImpl(fieldScreenSchemeManager, (GenericValue) null, ComponentAccessor.getFieldScreenManager());
            item.setIssueOperation(issueOperation);
            item.setFieldScreen(fieldScreen);
            scheme.addFieldScreenSchemeItem(item);
        }
    }
    
    public void buildIssueTypeScheme(String name, String desc, List<String> optionIds){
        IssueTypeSchemeManager manager = ComponentAccessor.getIssueTypeSchemeManager();
        
        FieldConfigScheme scheme = null;
        
        for(FieldConfigScheme s : manager.getAllSchemes()){
            if(s.getName().equals(name)){
                scheme = s;
                break;
            }
        }
        
        if(scheme == null){
        	scheme = manager.create(name, desc, optionIds);
        }
        
    }
    
    public IssueTypeScreenScheme	buildIssueTypeScreenSchemes(String name, String desc){
    	IssueTypeScreenScheme scheme = null;
    	Collection<IssueTypeScreenScheme> schemes = ComponentAccessor.getIssueTypeScreenSchemeManager().getIssueTypeScreenSchemes();
    	for(IssueTypeScreenScheme i : schemes){
            if(i.getName().equals(name)){                
            	scheme = i;
                break;
            }
        }
    	if (scheme == null){
    		scheme = new IssueTypeScreenSchemeImpl(ComponentAccessor.getIssueTypeScreenSchemeManager(), null);
    		scheme.setName(name);        
	 		scheme.setDescription(desc);
	 		scheme.store();
    	}
    
    	return scheme;
    }
    
    public IssueTypeScreenSchemeEntity	buildIssueTypeScreenSchemeEntitiy(IssueTypeScreenScheme itScheme, FieldScreenScheme fsScheme, String issueTpeId){
    	IssueTypeScreenSchemeEntity schemeEntity = null;
  		
  		schemeEntity = itScheme.getEntity(issueTpeId);
		if( schemeEntity == null) {
			schemeEntity = new IssueTypeScreenSchemeEntityImpl(ComponentAccessor.getIssueTypeScreenSchemeManager(), (GenericValue)null, fieldScreenSchemeManager, constantsManager);
		    schemeEntity.setFieldScreenScheme(fsScheme);
		    schemeEntity.setIssueTypeId(issueTpeId);
		    itScheme.addEntity(schemeEntity);
		}
		
		return schemeEntity;
    }
    
    public void buildCustomFieldOptions(CustomField cf, List<String> optionStrings){      
        fieldConfigSchemeManager.getConfigSchemesForField(cf);        
        Options options =   cf.getOptions(null, cf.getConfigurationSchemes().get(0).getOneAndOnlyConfig(), null);
        
        if (options != null) {
        	for(String s : optionStrings){
	            Option tempOption = null;
	            for(Option o : options){
	                if(o.getValue().equals(s)){
	                    tempOption = o;
	                    break;
	                }
	            }
	            if(tempOption == null)
	                options.addOption(options.getOptionById(null), s);
	        }
        }

    }
    /**
     * Return the resource at the given path
     * 
     * @param filePath
     * @return InputStream for the given path
     * @throws FileNotFoundException
     */
    private InputStream getWorkflowXMLInputStream(String filePath) throws FileNotFoundException {
        return this.getClass().getResourceAsStream(filePath);
    }

    /**
     * Look up a custom field by its name
     * 
     * @param name customfield name
     * @return CustomField, or null if the lookup fails
     */    
    public CustomField getCustomField(String name){
    	CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();

		try {
			return customFieldManager.getCustomFieldObjectByName(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
    }
    
    
    public class MockApplicationUser implements ApplicationUser{
        private String name;
        public MockApplicationUser(String name){
            this.name = name;
        }

        public long getDirectoryId() {
            return 0;
        }

        @Override
        public User getDirectoryUser() {
            return null;
        }

        @Override
        public String getDisplayName() {
            return null;
        }

        @Override
        public String getEmailAddress() {
            return name;
        }

        @Override
        public String getKey() {
            return name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getUsername() {
            return name;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        public boolean implies(Subject subject) {
            return false;
        }

		@Override
		public Long getId() {
			return null;
		}
    }

	public IssueTypeManager getIssueTypeManager() {
		return issueTypeManager;
	}
	
	public boolean checkIssuetype(String name) {
		IssueType i = null;
    	i = getExistingIssueType(name);
    	if( i != null )
    		return true;
    	return false;
	}

	public boolean pluginChecker(String key){
    	Plugin plugin = null;
		try {
			plugin = ComponentAccessor.getPluginAccessor().getPlugin(key);
			
			if(plugin == null){
				return false;
			}
			return true;
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
    	}

	}

	public void test() {
		
		
	}
	
	public void configureProjectForWiki(String projectKey) {
		
		Project project = ComponentAccessor.getProjectManager().getProjectByCurrentKey(projectKey);
		if (project != null) {
		
			try {
				IssueTypeSchemeManager issueTypeSchemeMgr = ComponentAccessor.getIssueTypeSchemeManager();
				Collection<IssueType> issueTypesForProject = issueTypeSchemeMgr.getIssueTypesForProject(project);
				FieldConfigScheme fieldConfigSchemeForProj = issueTypeSchemeMgr.getConfigScheme(project);
	
				// 1) Add the folder Issue Type to Project configurations
				IssueType folderIssueType = getExistingIssueType("MiniWiki Folder");
				Collection<String> issueTypeIDsForProject = addFolderTypeAndGetIssueTypeIds(issueTypesForProject, folderIssueType); //to only update if a new is needed
				
				if (issueTypeIDsForProject != null)
					issueTypeSchemeMgr.update(fieldConfigSchemeForProj, issueTypeIDsForProject);
				
				// 2) Add Parent Folder field to Create dialog
				IssueTypeScreenSchemeManager issueTypeScreenSchemeMgr = ComponentAccessor.getIssueTypeScreenSchemeManager();
				IssueTypeScreenScheme issueTypeScreenScheme =  issueTypeScreenSchemeMgr.getIssueTypeScreenScheme(project);
				FieldScreenScheme folderScreenScheme = null;
				for(FieldScreenScheme s : fieldScreenSchemeManager.getFieldScreenSchemes()){  // Then check if there is a field screen scheme defined for the folder and used it
		            if(s.getName().equalsIgnoreCase("Folder ScreenScheme")){
		            	folderScreenScheme = s;
		            	break;
		            }
		        }
				if (folderScreenScheme == null) { // otherwise we can check if folder just inherits what is defined by default
					folderScreenScheme = issueTypeScreenScheme.getEffectiveFieldScreenScheme(folderIssueType);
				}
				
				if (folderScreenScheme != null) { //ideally this should not be null...
					buildIssueTypeScreenSchemeEntitiy(issueTypeScreenScheme, folderScreenScheme, folderIssueType.getId());
					
					FieldScreen createScreen = folderScreenScheme.getFieldScreen(IssueOperations.CREATE_ISSUE_OPERATION);
					if (createScreen != null) {
						// the field is added to the first tab of the create screen
						CustomField cf = Utility.getCustomFieldByName("MiniWiki Parent Folder");
						if (cf != null && !createScreen.containsField(cf.getId())) {
							createScreen.getTab(0).addFieldScreenLayoutItem(cf.getId());
							createScreen.getTab(0).store();
						}
					}
				}
				
				// 3)	 Make the field REQUIRED
				FieldLayoutManager fieldLayoutMgr = ComponentAccessor.getFieldLayoutManager();
				CustomField cf = getCustomField("MiniWiki Parent Folder");	
				if (cf != null) {
			
					FieldLayout fieldLayout = fieldLayoutMgr.getFieldLayout(project.getId(), folderIssueType.getId());
					FieldLayoutItem layoutItem = fieldLayout.getFieldLayoutItem(cf);
					if (layoutItem != null) {
						EditableFieldLayout editableLayout = fieldLayoutMgr.getEditableFieldLayout(fieldLayout.getId());
						editableLayout.makeRequired(layoutItem);
						fieldLayoutMgr.storeEditableFieldLayout(editableLayout);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private List<String> addFolderTypeAndGetIssueTypeIds(Collection<IssueType> issueTypes, IssueType folderIssueType) {
		List<String> issueTypeIDs = new ArrayList<String>();	
		
		for (IssueType issueType : issueTypes) {
			issueTypeIDs.add(issueType.getId());
			if (issueType.getId().equalsIgnoreCase(folderIssueType.getId()))
				return null; //already there
		}
		
		issueTypeIDs.add(folderIssueType.getId());
		return issueTypeIDs;
	}
	
	public Boolean IsFolderTypeAddedToProject(Project project) {
		IssueType folderIssueType = getExistingIssueType("MiniWiki Folder");
		return IsFolderTypeAddedToProject(project, folderIssueType);
	}
	
	public Boolean IsFolderTypeAddedToProject(Project project, IssueType folderIssueType) {
		IssueTypeSchemeManager issueTypeSchemeMgr = ComponentAccessor.getIssueTypeSchemeManager();
		Collection<IssueType> issueTypesForProject = issueTypeSchemeMgr.getIssueTypesForProject(project);
		return IssueTypeExistsInCollection(issueTypesForProject, folderIssueType);
	}
	
	// Checks that the project's schemes are not shared with other projects:
	// 		1- the issue type scheme is used by this project only
	//		2- the issue type screen scheme is used by this project only
	public Boolean AllowParojectAdminToConfigureMeeting(Project project) {
		try {
			IssueTypeSchemeManager issueTypeSchemeMgr = ComponentAccessor.getIssueTypeSchemeManager();
			IssueTypeScreenSchemeManager issueTypeScreenSchemeMgr = ComponentAccessor.getIssueTypeScreenSchemeManager();
			
			FieldConfigScheme issueTypeScheme = issueTypeSchemeMgr.getConfigScheme(project);
			
			if (issueTypeScheme.getAssociatedProjectObjects().size() > 1) // more than one project use the configuration
				return false;
			
			IssueTypeScreenScheme issueTypeScreenScheme = issueTypeScreenSchemeMgr.getIssueTypeScreenScheme(project);
			
			if (issueTypeScreenScheme.getProjects().size() > 1) { // more than one project use the screen scheme
				return false;
			}
			
		} catch (Exception x) {
			return false;
		}
		return true;	
	}
	
	// Collects messages for the items that are NOT configured for the project
	public List<String> GetNonConfiguredItems(Project project) {
		List<String> messages = new ArrayList<String>();
		
		IssueTypeScreenSchemeManager issueTypeScreenSchemeMgr = ComponentAccessor.getIssueTypeScreenSchemeManager();
		IssueTypeScreenScheme issueTypeScreenScheme =  issueTypeScreenSchemeMgr.getIssueTypeScreenScheme(project);
		IssueType folderIssueType = getExistingIssueType("MiniWiki Folder");
		
		if (!IsFolderTypeAddedToProject(project, folderIssueType)) {
			messages.add(i18helper.getText("eu.rallalor.wiki.project.configure.issue-type-not-in-issue-scheme"));	
		}
		
		FieldScreenScheme folderScreenScheme = issueTypeScreenScheme.getEffectiveFieldScreenScheme(folderIssueType);
		if (folderScreenScheme == null) {
			messages.add(i18helper.getText("eu.rallalor.wiki.project.configure.issue-type-not-in-screen-scheme"));
		} else {
			FieldScreen createScreen = folderScreenScheme.getFieldScreen(IssueOperations.CREATE_ISSUE_OPERATION);
			if (createScreen == null) {
				messages.add(i18helper.getText("eu.rallalor.wiki.project.configure.create-screen-not-defined"));
			} else {
				String str = i18helper.getText("eu.rallalor.wiki.project.configure.field-not-found");
				CustomField cf = Utility.getCustomFieldByName("MiniWiki Parent Folder");
				if (cf == null || !createScreen.containsField(cf.getId())) {
					messages.add(String.format(str, "MiniWiki Parent Folder"));
				}
			}
		}
		return messages;
	}
	
	// Collects warnings for settings that were changed away from what the wiki expects
	public List<String> getWarningItems(Project project) {
		List<String> warnings = new ArrayList<String>();
		IssueType folderIssueType = getExistingIssueType("MiniWiki Folder");
		
		// 1) Parent Folder field should be required
		CustomField cf = Utility.getCustomFieldByName("MiniWiki Parent Folder");
		if (cf != null) {
			FieldLayoutManager fieldLayoutMgr = ComponentAccessor.getFieldLayoutManager();
			FieldLayout fieldLayout = fieldLayoutMgr.getFieldLayout(project.getId(), folderIssueType.getId());
			FieldLayoutItem layoutItem = fieldLayout.getFieldLayoutItem(cf);
			if (layoutItem != null && !layoutItem.isRequired()) {
				warnings.add(String.format(i18helper.getText("eu.rallalor.wiki.project.configure.field-is-not-required"), "MiniWiki Parent Folder"));
			}
		}	
		//2) Maximum project Statuses (5)
		try {
			JiraWorkflow folderWorkflow = ComponentAccessor.getWorkflowManager().getWorkflow(project.getId(), folderIssueType.getId());
			List<Status> workflowStatus = folderWorkflow.getLinkedStatusObjects();
			
			if (workflowStatus != null && workflowStatus.size() > 5) {
				warnings.add("Workflow associated with \"MiniWiki Folder\" has more than 5 statuses");
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
		return warnings;
	}
	
	private Boolean IssueTypeExistsInCollection(Collection<IssueType> issueTypes, IssueType issueType) {
		if (issueTypes != null) {
			for(IssueType it : issueTypes) {
				if (it.getId().equalsIgnoreCase(issueType.getId()))
					return true;
			}
		}
		return false;
	}
	
	
	public void renameOldMiniWikiItems() {
		IssueType newFolder = getExistingIssueType("MiniWiki Folder");	
		IssueType oldFolder = getExistingIssueType("Folder");
		
		CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
		customFieldManager.refresh();
    	Collection<CustomField> cfList = customFieldManager.getCustomFieldObjects();
        
        CustomField cfNewParentEntry = null;
        CustomField cfOldParentEntry = null;
        if( cfList != null && cfList.size() > 0 ) {
	        for(CustomField f : cfList){
	        	
                if(f.getUntranslatedName().equalsIgnoreCase("MiniWiki Parent Folder")){
                	cfNewParentEntry = f;
                } 
                if (f.getUntranslatedName().equalsIgnoreCase("Parent Entry")) {
                	cfOldParentEntry = f; 
                }
	        }
        }
        
        if (cfOldParentEntry != null && cfNewParentEntry == null) {
        	customFieldManager.updateCustomField(cfOldParentEntry.getIdAsLong(), "MiniWiki Parent Folder", cfOldParentEntry.getUntranslatedDescription(), cfOldParentEntry.getCustomFieldSearcher());
        }
        
        if (oldFolder != null && newFolder == null) {
        	issueTypeManager.updateIssueType(oldFolder, "MiniWiki Folder", "Created by MiniWiki Plugin - do not edit or delete. Issue type for creating Wiki space.", (oldFolder.getAvatar() != null ? oldFolder.getAvatar().getId() : null));
        	constantsManager.refreshIssueTypes();
        }
	}
}
