/*
 * Checks the plug-in's start inside the loader. A small wiki tree is stored and read back through
 * the ActiveObjects service. Every class named in atlassian-plugin.xml must be obtainable from the
 * loader, and every action alias must answer. Sending the enable event again must leave one
 * parent-folder custom field and one folder issue type.
 */
package eu.rallalor;

import static org.junit.Assert.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.standin.host.Loader;
import com.atlassian.plugin.event.events.PluginEnabledEvent;

import eu.rallalor.wiki.ao.ProjectWikiObj;
import eu.rallalor.wiki.ao.WikiEntryObj;
import eu.rallalor.wiki.service.WikiAoServiceImpl;
import eu.rallalor.wiki.service.WikiQueryService;

/** The build and the start: the loader joins the plug-in, installs it on enable and keeps its tree in ActiveObjects. */
public class StartTest
{
    private static Loader loader;

    @BeforeClass
    public static void start()
    {
        loader = Host.start();
    }

    @Test
    public void activeObjectsKeepsTheWikiOnMariaDb()
    {
        Host.as("alice");
        // Built here from the ActiveObjects component and the plug-in's query service.
        WikiAoServiceImpl service = new WikiAoServiceImpl(ComponentAccessor.getComponent(com.atlassian.activeobjects.external.ActiveObjects.class),
                loader.getModule(WikiQueryService.class));
        ProjectWikiObj wiki = service.addProjectWiki("DOC");
        // A null parent makes DOC-1 a root entry; DOC-2 is added as its child.
        WikiEntryObj parent = service.addWikiEntry("DOC-1", wiki, null);
        service.addWikiEntry("DOC-2", wiki, parent);

        WikiEntryObj found = service.getEntryForIssue("DOC-2");
        assertEquals("DOC-2", found.getIssuekey());
        assertEquals("DOC-1", found.getParentEntry().getIssuekey());
        assertEquals("DOC", service.getWikiForProject("DOC").getProjectkey());
    }

    @Test
    public void loaderCreatesEveryDeclaredClass() throws Exception
    {
        // The path is relative to the working directory, so the test must run from the project
        // root.
        String descriptor = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/resources/atlassian-plugin.xml")), "UTF-8");
        // Captures the class attribute of the listed element kinds, and only when it appears
        // inside the element's opening tag.
        Matcher m = Pattern.compile("<(component|customfield-type|project-tabpanel|condition|context-provider|simple-link-factory)\\b[^>]*class=\"([^\"]+)\"").matcher(descriptor);
        int count = 0;
        while (m.find())
        {
            assertNotNull(m.group(2), loader.getModule(Class.forName(m.group(2))));
            count++;
        }
        // A floor of ten matches makes the test fail if the pattern finds too few classes.
        assertTrue(count >= 10);
        for (String alias : loader.getActionAliases())
        {
            // Every alias, run by the admin user with no command and no parameters, must not
            // answer 404.
            assertNotEquals(alias, 404, loader.runAction("admin", alias, "", java.util.Collections.<String, String>emptyMap()).getStatus());
        }
        assertEquals(3, loader.getRestModules().get(0).getSingletons().size());
    }

    @Test
    public void installationRunsOnEnableOnce() throws Exception
    {
        assertEquals(1, ComponentAccessor.getCustomFieldManager().getCustomFieldObjectsByName("MiniWiki Parent Folder").size());
        ComponentAccessor.getComponent(EventPublisher.class).publish(new PluginEnabledEvent(loader.getPlugin()));
        // Twelve seconds give any work started by the event time to finish before the counts are
        // checked again.
        Thread.sleep(12000);
        assertEquals(1, ComponentAccessor.getCustomFieldManager().getCustomFieldObjectsByName("MiniWiki Parent Folder").size());
        int folders = 0;
        for (IssueType type : ComponentAccessor.getConstantsManager().getAllIssueTypeObjects())
        {
            folders += type.getName().equals("MiniWiki Folder") ? 1 : 0;
        }
        assertEquals(1, folders);
    }
}
