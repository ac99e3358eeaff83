/*
 * Creates Jira configuration objects by name when they are missing: issue types, statuses,
 * workflows and workflow schemes, custom fields and their options, field screens, screen schemes,
 * field layouts, and the issue type schemes that tie them together. Most build methods first scan
 * the existing objects for one with the same name and return or keep that one, so repeating an
 * install reuses what is already there. Each check method runs the same kind of scan and only
 * reports whether a match exists. Managers passed to the constructor are held in fields, while the
 * others are fetched from ComponentAccessor at call time. Several builders take objects that other
 * builders return, such as a FieldScreen for buildScreenSchemeItem or FieldLayoutSchemeEntity
 * values for buildFieldLayoutScheme, so callers build the inner pieces first.
 */
package eu.rallalor.wiki.init;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.action.screen.AddFieldToScreenUtil;
import com.atlassian.jira.action.screen.AddFieldToScreenUtilImpl;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.config.StatusManager;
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
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItemImpl;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutManager;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutScheme;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutSchemeEntity;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutSchemeEntityImpl;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutSchemeImpl;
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
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.operation.ScreenableIssueOperation;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.scheme.Scheme;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.workflow.AssignableWorkflowScheme;
import com.atlassian.jira.workflow.ConfigurableJiraWorkflow;
import com.atlassian.jira.workflow.JiraWorkflow;
import com.atlassian.jira.workflow.WorkflowManager;
import com.atlassian.jira.workflow.WorkflowSchemeManager;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.security.auth.Subject;

import org.ofbiz.core.entity.GenericValue;

public class InstallationHelper {
        /**
         * These are set once by the constructor and never reassigned. Methods that need other Jira
         * managers look them up through ComponentAccessor on each call.
         */
        private IssueTypeManager issueTypeManager;
        private WorkflowManager workflowManager;
        private WorkflowSchemeManager workflowSchemeManager;
        private FieldConfigSchemeManager fieldConfigSchemeManager;
        private StatusManager statusManager;
        private FieldScreenSchemeManager fieldScreenSchemeManager;
        private ConstantsManager constantsManager;
        private FieldLayoutManager fieldLayoutManager;

        public InstallationHelper(IssueTypeManager issueTypeManager,
                        WorkflowManager workflowManager,
                        WorkflowSchemeManager workflowSchemeManager,
                        FieldConfigSchemeManager fieldConfigSchemeManager,
                        StatusManager statusManager,
                        FieldScreenSchemeManager fieldScreenSchemeManager,
                        ConstantsManager constantsManager,
                        FieldLayoutManager fieldLayoutManager) {
                super();
                this.workflowManager = workflowManager;
                this.issueTypeManager = issueTypeManager;
                this.workflowSchemeManager = workflowSchemeManager;
                this.fieldConfigSchemeManager = fieldConfigSchemeManager;
                this.statusManager = statusManager;
                this.fieldScreenSchemeManager = fieldScreenSchemeManager;
                this.constantsManager = constantsManager;
                this.fieldLayoutManager = fieldLayoutManager;
        }

        /**
         * The loop scans every issue type and does not stop at the first hit, so when several
         * share the name, the last one in the manager's order is returned. Null means none
         * matches. The comparison is exact and case-sensitive via String.equals.
         */
        public IssueType getExistingIssueType(String name) {
                IssueType it = null;
                for (IssueType i : issueTypeManager.getIssueTypes()) {
                        if (i.getName().equals(name)) {
                                it = i;
                        }
                }
                return it;
        }

        /**
         * Creates a permission scheme from a fresh Scheme object that gets no name or entities
         * here, and returns what the permission scheme manager stores. Unlike the other builders
         * it does no lookup by name, so each call adds another scheme.
         */
        public Scheme buildPermissionScheme() {
                ComponentAccessor.getPermissionManager();
                Scheme scheme = new Scheme();
                return ComponentAccessor.getPermissionSchemeManager().createSchemeAndEntities(scheme);
        }

        /**
         * Returns the first issue type screen scheme whose name equals name. Only when none
         * matches is a new one created with a null backing entity, given name and desc, and
         * persisted by store(). An existing scheme keeps its own description, and desc is ignored
         * for it.
         */
        public IssueTypeScreenScheme buildIssueTypeScreenSchemes(String name, String desc) {
                IssueTypeScreenScheme scheme = null;
                for (IssueTypeScreenScheme i : ComponentAccessor.getIssueTypeScreenSchemeManager()
                                .getIssueTypeScreenSchemes()) {
                        if (i.getName().equals(name)) {
                                scheme = i;
                                break;
                        }
                }

                if (scheme == null) {
                        scheme = new IssueTypeScreenSchemeImpl(ComponentAccessor.getIssueTypeScreenSchemeManager(),
                                        null);
                        scheme.setName(name);
                        scheme.setDescription(desc);
                        scheme.store();
                }
                return scheme;

        }

        public boolean checkIssueTypeFieldScreenScheme(String name) {
                for (IssueTypeScreenScheme i : ComponentAccessor.getIssueTypeScreenSchemeManager()
                                .getIssueTypeScreenSchemes()) {
                        if (i.getName().equals(name)) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Looks up the entity that already maps issueTpeId in itScheme. If one exists, it is
         * returned as is, even when it points at a different field screen scheme than fsScheme.
         * Otherwise a new entity links the issue type to fsScheme and is added to itScheme.
         */
        public IssueTypeScreenSchemeEntity buildIssueTypeScreenSchemeEntitiy(IssueTypeScreenScheme itScheme,
                        FieldScreenScheme fsScheme, String issueTpeId) {
                IssueTypeScreenSchemeEntity schemeEntity = null;
                schemeEntity = itScheme.getEntity(issueTpeId);
                if (schemeEntity == null) {
                        schemeEntity = new IssueTypeScreenSchemeEntityImpl(
                                        ComponentAccessor.getIssueTypeScreenSchemeManager(), (GenericValue) null,
                                        fieldScreenSchemeManager,
                                        constantsManager);
                        schemeEntity.setFieldScreenScheme(fsScheme);
                        schemeEntity.setIssueTypeId(issueTpeId);
                        itScheme.addEntity(schemeEntity);
                }
                return schemeEntity;
        }

        /**
         * Reuses the first issue type named name. Otherwise it asks the issue type manager to
         * create a standard type with desc and iconUrl.
         */
        public IssueType buildIssueType(String name, String desc, String iconUrl) {
                IssueType issueType = null;
                for (IssueType i : issueTypeManager.getIssueTypes()) {
                        if (i.getName().equals(name)) {
                                issueType = i;
                                break;
                        }
                }
                if (issueType == null) {
                        issueType = issueTypeManager
                                        .createIssueType(name, desc, iconUrl);
                }

                return issueType;
        }

        /**
         * Adds field to the first tab of fieldScreen unless a field with the same display name is
         * already on that tab. The screen needs at least one tab, since getTabs().get(0) throws
         * IndexOutOfBoundsException on an empty list; buildFieldScreen gives every screen it
         * creates one tab. Fields on other tabs are not checked, so the field can end up on two
         * tabs.
         */
        public void associateFieldToScreen(Field field, FieldScreen fieldScreen) {
                AddFieldToScreenUtil addfieldToScreenUtil = new AddFieldToScreenUtilImpl(
                                ComponentAccessor.getJiraAuthenticationContext(),
                                ComponentAccessor.getFieldManager(), ComponentAccessor.getFieldScreenManager());
                addfieldToScreenUtil.setFieldScreenId(fieldScreen.getId());

                FieldScreenTab tab = fieldScreen.getTabs().get(0);
                FieldScreenLayoutItem item = null;
                for (FieldScreenLayoutItem i : tab.getFieldScreenLayoutItems()) {
                        // Matching is by name rather than id, so two fields sharing a name count
                        // as the same field here.
                        if (i.getOrderableField().getName().equals(field.getName())) {
                                item = i;
                                break;
                        }
                }

                if (item == null) {
                        tab.addFieldScreenLayoutItem(field.getId());
                        // store() persists the tab change, and it runs only when a field was
                        // actually added.
                        tab.store();
                }

        }

        /**
         * Uses the same name search as buildIssueType, but a missing type is created as a sub-task
         * issue type.
         */
        public IssueType buildSubTaskIssueType(String name, String desc, String iconUrl) {
                IssueType issueType = null;
                for (IssueType i : issueTypeManager.getIssueTypes()) {
                        if (i.getName().equals(name)) {
                                issueType = i;
                                break;
                        }
                }

                if (issueType == null) {
                        issueType = issueTypeManager
                                        .createSubTaskIssueType(name, desc, iconUrl);
                }
                return issueType;
        }

        /**
         * Picks the last field screen scheme with a matching name, since the loop has no break. A
         * new scheme is only constructed and named, and it gets no description. Unlike
         * buildIssueTypeScreenSchemes, this method makes no store() call.
         */
        public FieldScreenScheme builScreenSchemes(String name) {
                FieldScreenScheme scheme = null;
                for (FieldScreenScheme s : fieldScreenSchemeManager.getFieldScreenSchemes()) {
                        if (s.getName().equals(name)) {
                                scheme = s;
                        }
                }

                if (scheme == null) {
                        scheme = new FieldScreenSchemeImpl(fieldScreenSchemeManager, null);
                        scheme.setName(name);
                }
                return scheme;

        }

        public boolean checkFieldScreenScheme(String name) {
                for (FieldScreenScheme s : fieldScreenSchemeManager.getFieldScreenSchemes()) {
                        if (s.getName().equals(name)) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * getFieldLayoutSchemes() is called again on each pass, both for the bound and for get(i).
         * The method returns true on the first exact name match.
         */
        public boolean checkFieldLayoutScheme(String name) {
                FieldLayoutScheme scheme = null;
                for (int i = 0; i < fieldLayoutManager.getFieldLayoutSchemes().size(); i++) {
                        scheme = fieldLayoutManager.getFieldLayoutSchemes().get(i);
                        if (scheme.getName().equals(name)) {
                                return true;
                        }
                }

                return false;
        }

        /**
         * For each scheme in order, a name match stops the search and keeps that scheme. Otherwise
         * the scheme is kept only if its entities contain every given entity by equals; if not,
         * scheme is reset to null and the next one is tried. Example: scheme A holds e1 and e2,
         * scheme B is called name, and entities is [e1]. A is checked first, contains e1, and is
         * kept although its name differs. With an empty entities list, the first scheme is kept
         * whatever its name.
         */
        public FieldLayoutScheme buildFieldLayoutScheme(String name, String desc,
                        List<FieldLayoutSchemeEntity> entities) {
                FieldLayoutScheme scheme = null;
                // Reuse a scheme with the given name or one that already holds all given entities
                for (int i = 0; i < fieldLayoutManager.getFieldLayoutSchemes().size(); i++) {
                        scheme = fieldLayoutManager.getFieldLayoutSchemes().get(i);
                        if (scheme.getName().equals(name)) {
                                break;
                        }

                        for (FieldLayoutSchemeEntity e : entities) {
                                if (!scheme.getEntities().contains(e)) {
                                        scheme = null;
                                        break;
                                }
                        }
                        if (scheme != null) {
                                break;
                        }
                }

                // When nothing matched, a scheme is built with a null backing entity and all the
                // given entities, then persisted with store().
                if (scheme == null) {
                        scheme = new FieldLayoutSchemeImpl(fieldLayoutManager, (GenericValue) null);
                        scheme.setName(name);
                        scheme.setDescription(desc);
                        for (FieldLayoutSchemeEntity e : entities) {
                                scheme.addEntity(e);
                        }

                        scheme.store();
                } else {
                        // A reused scheme only gains the entities it lacks, compared with
                        // contains. Its name and description stay as they were, and this branch
                        // calls no store().
                        Collection<FieldLayoutSchemeEntity> col = scheme.getEntities();
                        for (FieldLayoutSchemeEntity e : entities) {
                                if (!col.contains(e)) {
                                        scheme.addEntity(e);
                                }
                        }
                }
                return scheme;
        }

        /**
         * Reuses the first editable field layout with the given name and ignores items for it.
         * Otherwise it builds a layout from items and stores it.
         */
        public EditableFieldLayout buildEditableFieldLayout(String name, String desc, List<FieldLayoutItem> items) {
                EditableFieldLayout editableFieldLayout = null;
                for (EditableFieldLayout e : fieldLayoutManager.getEditableFieldLayouts()) {
                        if (e.getName().equals(name)) {
                                editableFieldLayout = e;
                                break;
                        }
                }

                if (editableFieldLayout == null) {
                        editableFieldLayout = new EditableFieldLayoutImpl(null, items);
                        editableFieldLayout.setName(name);
                        editableFieldLayout.setDescription(desc);
                        // The layout returned by storeAndReturnEditableFieldLayout replaces the
                        // local one, so the caller gets the stored instance rather than the object
                        // built just above.
                        editableFieldLayout = fieldLayoutManager.storeAndReturnEditableFieldLayout(editableFieldLayout);
                }
                return editableFieldLayout;
        }

        /**
         * Checks editable field layouts by exact name, the same set that buildEditableFieldLayout
         * searches.
         */
        public boolean checkFieldLayoutSchemeEntity(String name) {
                for (EditableFieldLayout e : fieldLayoutManager.getEditableFieldLayouts()) {
                        if (e.getName().equals(name)) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Looks only inside the first field layout scheme named layoutSchemeName for an entity
         * whose issue type id equals issueTypeId. If the scheme or the entity is missing, a new
         * entity linking layout's id to issueTypeId is created. That new entity is not added to
         * any scheme or stored here; passing it to buildFieldLayoutScheme adds it to a scheme.
         */
        public FieldLayoutSchemeEntity buildFieldLayoutEntity(EditableFieldLayout layout, String issueTypeId,
                        String layoutSchemeName) {
                FieldLayoutSchemeEntity entity = null;
                for (FieldLayoutScheme l : fieldLayoutManager.getFieldLayoutSchemes()) {
                        if (l.getName().equals(layoutSchemeName)) {
                                for (FieldLayoutSchemeEntity e : l.getEntities()) {
                                        if (e.getIssueTypeId().equals(issueTypeId)) {
                                                entity = e;
                                                break;
                                        }
                                }
                                // The search stops after the first scheme with the matching name,
                                // whether or not an entity was found in it.
                                break;
                        }
                }

                if (entity == null) {
                        entity = new FieldLayoutSchemeEntityImpl(fieldLayoutManager, null, constantsManager);
                        entity.setFieldLayoutId(layout.getId());
                        entity.setIssueTypeId(issueTypeId);
                }
                return entity;
        }

        /**
         * Builds a layout item for field with an empty description and the given hidden and
         * required flags. Nothing is stored, and the item fits the items list of
         * buildEditableFieldLayout.
         */
        public FieldLayoutItem buildFieldLayoutItem(OrderableField field, boolean hidden, boolean required) {
                FieldLayoutItemImpl.Builder builder = new FieldLayoutItemImpl.Builder();
                builder.setFieldDescription("");
                builder.setOrderableField(field);
                builder.setHidden(hidden);
                builder.setRequired(required);
                return builder.build();
        }

        /**
         * Creates a workflow called name from an XML classpath resource, unless workflowManager
         * already returns one by that name.
         */
        public void buildWorkflow(String filepath, String name) {
                JiraWorkflow w = null;
                try {
                        // A lookup that throws is printed and treated as no workflow, so creation
                        // is then attempted.
                        w = workflowManager.getWorkflow(name);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                if (w == null) {
                        // try-with-resources closes the stream after loading. getResourceAsStream
                        // resolves filepath relative to this class's package unless it starts with
                        // a slash.
                        try (InputStream workflowStream = getWorkflowXMLInputStream(filepath)) {
                                WorkflowDescriptor workflowDescriptor = WorkflowLoader
                                                .load(workflowStream, true);
                                final ConfigurableJiraWorkflow newWorkflow = new ConfigurableJiraWorkflow(name,
                                                workflowDescriptor,
                                                workflowManager);
                                newWorkflow.setDescription("");

                                // The workflow is created on behalf of an in-memory
                                // MockApplicationUser named appinstaller rather than a logged-in
                                // user.
                                workflowManager.createWorkflow(new MockApplicationUser("appinstaller"), newWorkflow);
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
        }

        /**
         * Returns true only when getWorkflow returns non-null without throwing. An exception is
         * printed and counts as absent.
         */
        public boolean checkWorkflow(String name) {
                JiraWorkflow w = null;
                try {
                        w = workflowManager.getWorkflow(name);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                if (w == null) {
                        return false;
                }
                return true;
        }

        /**
         * Creates an assignable workflow scheme named schemename, with desc and map as its
         * mappings, but only if getWorkflowSchemeObj finds none by that name. An existing scheme
         * is left untouched, so entries in map are not merged into it. A lookup exception is
         * printed and leads to creation.
         */
        public void buildWorkflowScheme(String schemename, String desc, Map<String, String> map) {
                AssignableWorkflowScheme scheme = null;

                try {
                        scheme = workflowSchemeManager.getWorkflowSchemeObj(schemename);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                if (scheme == null) {
                        AssignableWorkflowScheme.Builder assignableBuilder = workflowSchemeManager.assignableBuilder();
                        assignableBuilder.setName(schemename);
                        assignableBuilder.setDescription(desc);
                        assignableBuilder.setMappings(map);

                        workflowSchemeManager.createScheme(assignableBuilder.build());
                }
        }

        /**
         * Uses the same lookup as buildWorkflowScheme. True only for a non-null result without an
         * exception.
         */
        public boolean checkWorkflowScheme(String name) {
                AssignableWorkflowScheme scheme = null;
                try {
                        scheme = workflowSchemeManager.getWorkflowSchemeObj(name);
                } catch (Exception e) {
                        e.printStackTrace();
                }

                if (scheme == null) {
                        return false;
                }
                return true;
        }

        /**
         * Finds or creates a field screen, trying the numeric id first and then the first screen
         * with an equal name. When id is not null it must parse as a long, or Long.parseLong
         * throws NumberFormatException out of this method. Example: with id "10", no screen 10 and
         * a screen called name, that screen is returned. With neither, a new screen gets id 10,
         * name, description and one tab called tabName.
         */
        public FieldScreen buildFieldScreen(String name, String description, String id, String tabName) {
                FieldScreenManager manager = ComponentAccessor.getFieldScreenManager();
                FieldScreen screen = null;

                if (id != null) {
                        screen = manager.getFieldScreen(Long.parseLong(id));
                }

                if (screen == null) {
                        for (FieldScreen s : manager.getFieldScreens()) {
                                if (s.getName().equals(name)) {
                                        screen = s;
                                        break;
                                }
                        }
                }

                if (screen == null) {
                        screen = new FieldScreenImpl(manager);
                        if (id != null) {
                                screen.setId(Long.parseLong(id));
                        }
                        screen.setName(name);
                        screen.setDescription(description);
                        screen.addTab(tabName);
                        screen.store();
                }

                // updateFieldScreen runs on every path, including for a screen that was found
                // rather than created.
                manager.updateFieldScreen(screen);
                return screen;
        }

        public boolean checkFieldScreen(String name) {

                for (FieldScreen s : ComponentAccessor.getFieldScreenManager().getFieldScreens()) {
                        if (s.getName().equals(name)) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Returns the custom field named name, or creates one in the global context for issueTypes
         * using the type and searchtype keys. If type names no known custom field type, nothing is
         * created and null is returned. Any exception is printed, and whatever cf held at that
         * point is returned. An existing field is returned unchanged, whatever its type, searcher
         * or issue types.
         */
        public CustomField buildCustomfield(String name, String desc, String type, String searchtype,
                        List<IssueType> issueTypes) {
                List<JiraContextNode> globalContexts = new ArrayList<JiraContextNode>();
                // A single GlobalIssueContext entry makes the new field's configuration apply
                // across all projects.
                globalContexts.add(GlobalIssueContext.getInstance());

                CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
                CustomField cf = null;
                try {
                        cf = customFieldManager.getCustomFieldObjectByName(name);

                        if (cf == null) {
                                CustomFieldType cfType = null;

                                if (customFieldManager.getCustomFieldType(type) != null) {
                                        cfType = customFieldManager.getCustomFieldType(type);

                                        CustomFieldSearcher searcher = customFieldManager
                                                        .getCustomFieldSearcher(searchtype);
                                        if (cfType != null) {

                                                cf = customFieldManager.createCustomField(name, desc, cfType,
                                                                searcher,
                                                                globalContexts, issueTypes);
                                        }
                                }
                        }

                } catch (Exception e) {
                        e.printStackTrace();
                }
                return cf;
        }

        /**
         * True only when the lookup by name returns a field without throwing. An exception is
         * printed and counts as absent.
         */
        public boolean checkCustomField(String name) {
                CustomFieldManager customFieldManager = ComponentAccessor.getCustomFieldManager();
                CustomField cf = null;
                try {
                        cf = customFieldManager.getCustomFieldObjectByName(name);
                } catch (Exception e) {
                        e.printStackTrace();
                }
                if (cf == null) {
                        return false;
                }
                return true;
        }

        /**
         * Adds each string in optionStrings as an option on the single config of cf's first
         * configuration scheme, skipping values that already exist there. cf must have at least
         * one configuration scheme, or get(0) throws. Options in other schemes are not touched.
         * Matching is exact on the option value, so "High" and "high" both end up as options.
         */
        public void buildCustomFieldOptions(CustomField cf, List<String> optionStrings) {
                fieldConfigSchemeManager.getConfigSchemesForField(cf);
                final Options options = cf.getOptions(null, cf.getConfigurationSchemes().get(0).getOneAndOnlyConfig(),
                                null);

                // When getOptions returns null, nothing is added.
                if (options != null) {
                        for (String s : optionStrings) {
                                Option tempOption = null;
                                for (Option o : options) {
                                        if (o.getValue().equals(s)) {
                                                tempOption = o;
                                                break;
                                        }
                                }
                                if (tempOption == null) {
                                        // The value of getOptionById(null) is passed as the parent
                                        // option of the new one.
                                        options.addOption(options.getOptionById(null), s);
                                }
                        }

                }
        }

        /**
         * Creates a status with name, desc and icon unless one with that exact name exists. The
         * loop runs to the end, and the created status is not returned.
         */
        public void buildStatus(String name, String desc, String IconUrl) {
                Status status = null;
                for (Status s : statusManager.getStatuses()) {
                        if (s.getName().equals(name)) {
                                status = s;
                        }
                }

                if (status == null) {
                        statusManager.createStatus(name, desc, IconUrl);
                }
                return;
        }

        /**
         * Returns true at the first status whose name equals name exactly.
         */
        public boolean checkStatus(String name) {
                Status status = null;
                for (Status s : statusManager.getStatuses()) {
                        if (s.getName().equals(name)) {
                                return true;
                        }
                }

                return false;
        }

        /**
         * Creates an issue type scheme named name holding optionIds, or merges into the first
         * existing scheme with that name. When merging, optionIds is modified in place, so it must
         * be a mutable list; a list that rejects add throws UnsupportedOperationException.
         */
        public void buildIssueTypeScheme(String name, String desc, List<String> optionIds) {
                IssueTypeSchemeManager manager = ComponentAccessor.getIssueTypeSchemeManager();
                FieldConfigScheme scheme = null;
                for (FieldConfigScheme s : manager.getAllSchemes()) {
                        if (s.getName().equals(name)) {
                                scheme = s;
                                break;
                        }
                }

                if (scheme == null) {
                        scheme = manager.create(name, desc, optionIds);
                } else {
                        Collection<IssueType> col = scheme.getAssociatedIssueTypeObjects();
                        // Ids already in the scheme are appended when missing, so the update keeps
                        // them. Example: the scheme holds 1 and 2 and optionIds is [2, 3]. After
                        // the loop optionIds is [2, 3, 1], and the scheme is updated to those
                        // three ids.
                        for (IssueType itOpt : col) {
                                if (!optionIds.contains(itOpt.getId())) {
                                        optionIds.add(itOpt.getId());
                                }
                        }

                        manager.update(scheme, optionIds);
                }
        }

        /**
         * Checks issue type schemes by exact name, the same set that buildIssueTypeScheme
         * searches.
         */
        public boolean checkFieldConfigScheme(String name) {
                IssueTypeSchemeManager manager = ComponentAccessor.getIssueTypeSchemeManager();
                for (FieldConfigScheme s : manager.getAllSchemes()) {
                        if (s.getName().equals(name)) {
                                return true;
                        }
                }
                return false;
        }

        /**
         * Returns null when no resource matches filePath.
         */
        private InputStream getWorkflowXMLInputStream(String filePath) throws FileNotFoundException {
                return getClass().getResourceAsStream(filePath);
        }

        /**
         * Minimal in-memory ApplicationUser; buildWorkflow creates one as the acting user.
         * getEmailAddress, getKey, getName and getUsername all return the given name. getId,
         * getDisplayName and getDirectoryUser return null, getDirectoryId returns 0 and isActive
         * returns false. As a non-static inner class, each instance needs an enclosing
         * InstallationHelper.
         */
        public class MockApplicationUser implements ApplicationUser {

                private String name;

                public MockApplicationUser(String userName) {
                        this.name = userName;
                }

                @Override
                public Long getId() {
                        return null;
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
        }

        /**
         * Adds to scheme an item mapping issueOperation to fieldScreen, unless an item with a
         * screen of the same name and an equal operation already exists. Objects.equals lets a
         * null operation match an item whose operation is also null. A new item is only added to
         * scheme, and no store() is called here.
         */
        public void buildScreenSchemeItem(FieldScreenScheme scheme, FieldScreen fieldScreen,
                        ScreenableIssueOperation issueOperation) {

                FieldScreenSchemeItem item = null;

                for (FieldScreenSchemeItem i : scheme.getFieldScreenSchemeItems()) {
                        if (i.getFieldScreen().getName().equals(fieldScreen.getName())
                                        && Objects.equals(i.getIssueOperation(), issueOperation)) {
                                item = i;
                        }
                }

                if (item == null) {
                        item = new FieldScreenSchemeItemImpl(fieldScreenSchemeManager, (GenericValue) null,
                                        ComponentAccessor.getFieldScreenManager());
                        item.setIssueOperation(issueOperation);
                        item.setFieldScreen(fieldScreen);

                        scheme.addFieldScreenSchemeItem(item);
                }
        }

        public IssueTypeManager getIssueTypeManager() {
                return issueTypeManager;
        }

        /**
         * Wraps getExistingIssueType, so name matching is exact and case-sensitive.
         */
        public boolean checkIssuetype(String name) {
                IssueType i = null;
                i = this.getExistingIssueType(name);

                if (i != null) {
                        return true;
                }
                return false;
        }
}
