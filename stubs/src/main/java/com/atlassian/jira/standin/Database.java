/*
 * Each setting is a system property, else an environment variable, else a default; getConnection
 * uses all three.
 */
package com.atlassian.jira.standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/** Stand-in of Jira for MiniWiki: the settings of the one MariaDB database that ActiveObjects and Jira's own tables use. */
public class Database
{
    public static String getUrl()
    {
        return setting("miniwiki.db.url", "MINIWIKI_DB_URL", "jdbc:mariadb://localhost:3306/miniwiki");
    }

    public static String getUser()
    {
        return setting("miniwiki.db.user", "MINIWIKI_DB_USER", "miniwiki");
    }

    public static String getPassword()
    {
        return setting("miniwiki.db.password", "MINIWIKI_DB_PASSWORD", "miniwiki");
    }

    public static Connection getConnection() throws SQLException
    {
        return DriverManager.getConnection(getUrl(), getUser(), getPassword());
    }

    private static String setting(String property, String variable, String defaultValue)
    {
        String value = System.getProperty(property);
        if (value == null)
        {
            value = System.getenv(variable);
        }
        return value != null ? value : defaultValue;
    }
}
