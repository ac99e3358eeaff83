/*
 * A Jira custom field type that holds one text value naming either a project key or an issue key.
 * Values are stored as limited text and converted by plain casts in both directions. Parsing a
 * string from input resolves it to a project and marks that project's wiki as needing a sync.
 * Rendering an issue makes sure a wiki record exists for its project, then passes the keys and the
 * folder issue type id to the template.
 */
package eu.rallalor.wiki.customfields;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.IssueTypeManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.AbstractSingleFieldType;
import com.atlassian.jira.issue.customfields.impl.FieldValidationException;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.persistence.PersistenceFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.sal.api.message.I18nResolver;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.service.WikiAoService;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParentEntryCF extends AbstractSingleFieldType {

    private static final Logger log = LoggerFactory.getLogger(ParentEntryCF.class);
    private final WikiAoService wikiAoService;
    private final I18nResolver i18n;

    public ParentEntryCF(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager, ActiveObjects ao, WikiQueryService wikiQueryService,I18nResolver i18n) {
        super(customFieldValuePersister, genericConfigManager);
        // The service is built here from the injected Active Objects and query service, so each
        // field instance has its own.
        this.wikiAoService = new WikiAoServiceImpl(ao,wikiQueryService);
        this.i18n =i18n;
    }


    @Nonnull
    @Override
    protected PersistenceFieldType getDatabaseType() {
        return PersistenceFieldType.TYPE_LIMITED_TEXT;
    }

    @Nullable
    @Override
    protected Object getDbValueFromObject(Object customFieldObject) {
        return getStringFromSingularObject(customFieldObject);
    }

    @Nullable
    @Override
    protected String getObjectFromDbValue(@Nonnull Object databaseValue) throws FieldValidationException {
        // getDbValueFromObject writes Strings, so this cast holds for any value this type saved.
        return (String)databaseValue;
    }



    @Override
    public String getStringFromSingularObject(Object singularObject) {
        return (String)singularObject;
    }

    @Override
    public Object getSingularObjectFromString(String string) throws FieldValidationException {
        if (string == null)
        {
            return null;
        }


        try {
            String pkey = "";
            // Project keys are tried first, and the string is read as an issue key only if no
            // project matches; for example, DOC-12 resolves to project DOC.
            Project p =  ComponentAccessor.getProjectManager().getProjectByCurrentKey(string);
            if (p == null)
            {
                Issue i = ComponentAccessor.getIssueManager().getIssueObject(string);
                if (i == null)
                {
                   throw new FieldValidationException(i18n.getText("de.rallalor.wiki.java.customfields.no-project-no-issue-found"));
                }
                else
                {
                    pkey = i.getProjectObject().getKey();
                }
            }
            else
            {
                pkey = p.getKey();
            }

            // This runs on every parse that resolves a project, so a sync is requested even when
            // the value did not change.
            wikiAoService.setSyncRequired(pkey,true);
        } catch (FieldValidationException e) {
            throw e;
        } catch (Exception e) {

        // Other failures from the lookups or the sync flag are printed and ignored, and the raw
        // string is still returned as the value.
        e.printStackTrace();
        }

        // The stored value is the input as typed, not the resolved project key.
        return string;
    }

    @Override
    public Map<String, Object> getVelocityParameters(Issue issue, CustomField field, FieldLayoutItem fieldLayoutItem) {
        Map<String, Object> map = super.getVelocityParameters(issue, field, fieldLayoutItem);

        // Without an issue there is no project to look up, so only the base parameters go to the
        // template.
        if (issue == null)
        {
            return map;
        }

        field.getRelevantConfig(issue);
        IssueTypeManager issueTypeManager = ComponentAccessor.getComponent(IssueTypeManager.class);
        Collection<IssueType> issueTypeCol = issueTypeManager.getIssueTypes();

        String issueTypeID ="";

        // Only the exact name MiniWiki Folder matches; if no issue type has that name, issueTypeId
        // stays the empty string.
        for (IssueType i: issueTypeCol)
        {
            if (i.getName().equals("MiniWiki Folder"))
            {
                issueTypeID = i.getId();
                break;
            }
        }

        ProjectWikiObj p = wikiAoService.getWikiForProject(issue.getProjectObject().getKey());
        // Rendering creates the project's wiki record on first view, so later calls find it.
        if (p==null)
        {
            p=wikiAoService.addProjectWiki(issue.getProjectObject().getKey());
        }



        map.put("issueKey",issue.getKey());
        map.put("projectKey", issue.getProjectObject().getKey());
        map.put("issueTypeId",issueTypeID);
        return map;
    }
}
