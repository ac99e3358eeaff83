package eu.rallalor;

import java.io.File;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.standin.Seed;
import com.atlassian.jira.standin.host.Loader;
import com.atlassian.jira.user.ApplicationUser;

/** Starts the Jira stand-in with the example seed and loads the plug-in as the host program does, once per test JVM. */
public class Host
{
    private static Loader loader;

    /**
     * Synchronized with the null check, so the seed loads once however many test classes start.
     * Every class sees the others' changes.
     */
    public static synchronized Loader start()
    {
        if (loader == null)
        {
            loader = Loader.load(new File("stubs/seed/example-seed.json"));
            awaitInstallation();
        }
        return loader;
    }

    /** Waits for the plug-in's install on enable (10 s after it), then gives the seeded folders their parents. */
    public static void awaitInstallation()
    {
        // Polls every 500 ms, up to 60 times (30 s), for the field the install creates. After that
        // it goes on anyway and assigns the parents regardless.
        for (int i = 0; i < 60 && ComponentAccessor.getCustomFieldManager().getCustomFieldObjectsByName(Seed.PARENT_FIELD).isEmpty(); i++)
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        }
        Seed.applyPendingParents();
    }

    /**
     * Logs in the named user for later calls and returns it.
     */
    public static ApplicationUser as(String name)
    {
        ApplicationUser user = ComponentAccessor.getUserManager().getUserByName(name);
        ComponentAccessor.getJiraAuthenticationContext().setLoggedInUser(user);
        return user;
    }
}
