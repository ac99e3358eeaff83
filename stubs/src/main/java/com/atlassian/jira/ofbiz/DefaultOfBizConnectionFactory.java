/*
 * Each getConnection call deletes and rewrites these tables from the in-memory managers before
 * handing out the connection. The database is therefore a snapshot taken at that moment, and
 * anything written through a connection is lost on the next call. Jira's factory instead hands out
 * a pooled connection to its real database.
 */
package com.atlassian.jira.ofbiz;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.attachment.Attachment;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.standin.Database;
import com.atlassian.jira.user.ApplicationUser;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** Stand-in of Jira for MiniWiki: a JDBC connection to Jira's database (com.atlassian.jira.standin.Database). */
public class DefaultOfBizConnectionFactory
{
    /**
     * Only these six tables are created, each with a subset of its Jira columns.
     */
    private static final String[] TABLES = { "project", "jiraissue", "issuetype", "fileattachment", "cwd_user", "app_user" };
    private static final String[] CREATE = {
        "CREATE TABLE project (ID BIGINT PRIMARY KEY, pname VARCHAR(255), pkey VARCHAR(255), lead VARCHAR(255),"
            + " description TEXT, url VARCHAR(255)) CHARACTER SET utf8mb4",
        "CREATE TABLE jiraissue (ID BIGINT PRIMARY KEY, issuenum BIGINT, project BIGINT, reporter VARCHAR(255),"
            + " assignee VARCHAR(255), issuetype VARCHAR(60), summary VARCHAR(255), description LONGTEXT,"
            + " priority VARCHAR(60), issuestatus VARCHAR(60), created DATETIME, updated DATETIME) CHARACTER SET utf8mb4",
        "CREATE TABLE issuetype (ID VARCHAR(60) PRIMARY KEY, sequence BIGINT, pname VARCHAR(60), pstyle VARCHAR(60),"
            + " description TEXT, iconurl VARCHAR(255)) CHARACTER SET utf8mb4",
        "CREATE TABLE fileattachment (ID BIGINT PRIMARY KEY, issueid BIGINT, mimetype VARCHAR(255), filename VARCHAR(255),"
            + " created DATETIME, filesize BIGINT, author VARCHAR(255), zip INT, thumbnailable INT) CHARACTER SET utf8mb4",
        "CREATE TABLE cwd_user (ID BIGINT PRIMARY KEY, directory_id BIGINT, user_name VARCHAR(255), lower_user_name VARCHAR(255),"
            + " active INT, display_name VARCHAR(255), lower_display_name VARCHAR(255), email_address VARCHAR(255),"
            + " lower_email_address VARCHAR(255)) CHARACTER SET utf8mb4",
        "CREATE TABLE app_user (ID BIGINT PRIMARY KEY, user_key VARCHAR(255), lower_user_name VARCHAR(255)) CHARACTER SET utf8mb4"
    };

    private static boolean created;

    public static Connection getConnection() throws SQLException
    {
        Connection connection = Database.getConnection();
        try
        {
            synchronized (DefaultOfBizConnectionFactory.class)
            {
                if (!created)
                {
                    // The first call after class loading, or after reset(), drops and recreates
                    // all six tables.
                    createTables(connection);
                    created = true;
                }
                writeTables(connection);
            }
            return wrap(Connection.class, connection);
        }
        catch (SQLException | RuntimeException e)
        {
            connection.close();
            throw e;
        }
    }

    /** Forgets that the tables were created (tests that reset the host use it). */
    public static synchronized void reset()
    {
        created = false;
    }

    private static void createTables(Connection connection) throws SQLException
    {
        Statement statement = connection.createStatement();
        try
        {
            for (String table : TABLES)
            {
                statement.executeUpdate("DROP TABLE IF EXISTS " + table);
            }
            for (String create : CREATE)
            {
                statement.executeUpdate(create);
            }
        }
        finally
        {
            statement.close();
        }
    }

    private static void writeTables(Connection connection) throws SQLException
    {
        // read the in-memory state first, so that the transaction is short
        List<Project> projects = ComponentAccessor.getProjectManager().getProjectObjects();
        List<Issue> issues = new ArrayList<Issue>();
        IssueManager issueManager = ComponentAccessor.getIssueManager();
        for (Project project : projects)
        {
            for (Long id : issueManager.getIssueIdsForProject(project.getId()))
            {
                Issue issue = issueManager.getIssueObject(id);
                if (issue != null)
                {
                    issues.add(issue);
                }
            }
        }
        List<Attachment> attachments = new ArrayList<Attachment>();
        for (Issue issue : issues)
        {
            attachments.addAll(ComponentAccessor.getAttachmentManager().getAttachments(issue));
        }

        connection.setAutoCommit(false);
        try
        {
            Statement statement = connection.createStatement();
            for (String table : TABLES)
            {
                statement.executeUpdate("DELETE FROM " + table);
            }
            statement.close();

            PreparedStatement insert = connection.prepareStatement(
                    "INSERT INTO project (ID, pname, pkey, lead, description, url) VALUES (?, ?, ?, ?, ?, ?)");
            for (Project project : projects)
            {
                insert.setLong(1, project.getId());
                insert.setString(2, project.getName());
                insert.setString(3, project.getKey());
                insert.setString(4, project.getLeadUserKey());
                insert.setString(5, project.getDescription());
                insert.setString(6, project.getUrl());
                insert.addBatch();
            }
            execute(insert);

            insert = connection.prepareStatement(
                    "INSERT INTO issuetype (ID, sequence, pname, pstyle, description, iconurl) VALUES (?, ?, ?, ?, ?, ?)");
            for (IssueType type : ComponentAccessor.getConstantsManager().getAllIssueTypeObjects())
            {
                insert.setString(1, type.getId());
                insert.setObject(2, type.getSequence());
                insert.setString(3, type.getName());
                insert.setString(4, type.isSubTask() ? "jira_subtask" : null);
                insert.setString(5, type.getDescription());
                insert.setString(6, type.getIconUrl());
                insert.addBatch();
            }
            execute(insert);

            insert = connection.prepareStatement("INSERT INTO jiraissue (ID, issuenum, project, reporter, assignee, issuetype,"
                    + " summary, description, priority, issuestatus, created, updated) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            for (Issue issue : issues)
            {
                String key = issue.getKey();
                insert.setLong(1, issue.getId());
                insert.setLong(2, Long.parseLong(key.substring(key.lastIndexOf('-') + 1)));
                insert.setLong(3, issue.getProjectId());
                insert.setString(4, issue.getReporter() == null ? null : issue.getReporter().getKey());
                insert.setString(5, issue.getAssignee() == null ? null : issue.getAssignee().getKey());
                insert.setString(6, issue.getIssueTypeId());
                insert.setString(7, issue.getSummary());
                insert.setString(8, issue.getDescription());
                insert.setString(9, issue.getPriority() == null ? null : issue.getPriority().getId());
                insert.setString(10, issue.getStatus() == null ? null : issue.getStatus().getId());
                insert.setTimestamp(11, issue.getCreated());
                insert.setTimestamp(12, issue.getUpdated());
                insert.addBatch();
            }
            execute(insert);

            // zip and thumbnailable are always written as 0, whatever the attachment is.
            insert = connection.prepareStatement("INSERT INTO fileattachment (ID, issueid, mimetype, filename, created,"
                    + " filesize, author, zip, thumbnailable) VALUES (?, ?, ?, ?, ?, ?, ?, 0, 0)");
            for (Attachment attachment : attachments)
            {
                insert.setLong(1, attachment.getId());
                insert.setLong(2, attachment.getIssueId());
                insert.setString(3, attachment.getMimetype());
                insert.setString(4, attachment.getFilename());
                insert.setTimestamp(5, attachment.getCreated() == null ? null : new Timestamp(attachment.getCreated().getTime()));
                insert.setObject(6, attachment.getFilesize());
                insert.setString(7, attachment.getAuthorKey());
                insert.addBatch();
            }
            execute(insert);

            // Every user is written with directory_id 1, so all users appear to belong to one
            // directory.
            PreparedStatement user = connection.prepareStatement("INSERT INTO cwd_user (ID, directory_id, user_name, lower_user_name,"
                    + " active, display_name, lower_display_name, email_address, lower_email_address) VALUES (?, 1, ?, ?, ?, ?, ?, ?, ?)");
            PreparedStatement appUser = connection.prepareStatement("INSERT INTO app_user (ID, user_key, lower_user_name) VALUES (?, ?, ?)");
            for (ApplicationUser applicationUser : ComponentAccessor.getUserManager().getAllUsers())
            {
                String email = applicationUser.getEmailAddress();
                user.setLong(1, applicationUser.getId());
                user.setString(2, applicationUser.getName());
                user.setString(3, applicationUser.getName().toLowerCase());
                user.setInt(4, applicationUser.isActive() ? 1 : 0);
                user.setString(5, applicationUser.getDisplayName());
                user.setString(6, applicationUser.getDisplayName() == null ? null : applicationUser.getDisplayName().toLowerCase());
                user.setString(7, email);
                user.setString(8, email == null ? null : email.toLowerCase());
                user.addBatch();
                appUser.setLong(1, applicationUser.getId());
                appUser.setString(2, applicationUser.getKey());
                appUser.setString(3, applicationUser.getName().toLowerCase());
                appUser.addBatch();
            }
            execute(user);
            execute(appUser);
            connection.commit();
        }
        catch (SQLException e)
        {
            connection.rollback();
            throw e;
        }
        finally
        {
            connection.setAutoCommit(true);
        }
    }

    private static void execute(PreparedStatement statement) throws SQLException
    {
        try
        {
            statement.executeBatch();
        }
        finally
        {
            statement.close();
        }
    }

    /** Wraps a JDBC object so that the statements and result sets it hands out are wrapped as well. */
    @SuppressWarnings("unchecked")
    private static <T> T wrap(final Class<T> type, final T target)
    {
        return type.cast(Proxy.newProxyInstance(DefaultOfBizConnectionFactory.class.getClassLoader(), new Class<?>[] { type },
                new InvocationHandler()
                {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                    {
                        // Unlike a plain JDBC driver, getBoolean on a wrapped result set reads the
                        // column as a string. It gives true for true, t, y or yes in any case, and
                        // for any nonzero number. So "2.5" gives true, while "0", "no" and null
                        // give false.
                        if (target instanceof ResultSet && method.getName().equals("getBoolean"))
                        {
                            ResultSet resultSet = (ResultSet) target;
                            String value = args[0] instanceof String ? resultSet.getString((String) args[0]) : resultSet.getString((Integer) args[0]);
                            return value != null && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("t")
                                    || value.equalsIgnoreCase("y") || value.equalsIgnoreCase("yes") || isNonZero(value));
                        }
                        Object result;
                        try
                        {
                            result = method.invoke(target, args);
                        }
                        catch (InvocationTargetException e)
                        {
                            throw e.getCause();
                        }
                        Class<?> returned = method.getReturnType();
                        // Statements and the result sets they return are wrapped too, so the
                        // getBoolean rule above reaches every result set obtained through the
                        // connection.
                        if (result != null && returned.isInterface() && (returned == Statement.class || returned == PreparedStatement.class
                                || returned == java.sql.CallableStatement.class || returned == ResultSet.class))
                        {
                            return wrap((Class<Object>) returned, result);
                        }
                        return result;
                    }
                }));
    }

    private static boolean isNonZero(String value)
    {
        try
        {
            return Double.parseDouble(value) != 0;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
