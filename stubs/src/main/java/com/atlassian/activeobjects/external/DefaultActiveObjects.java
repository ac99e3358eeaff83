/* Stand-in of Jira for MiniWiki: ActiveObjects on net.java.ao's EntityManager with the MariaDB database (MySQL provider). */
package com.atlassian.activeobjects.external;

import com.atlassian.jira.standin.Database;
import com.atlassian.jira.standin.host.PluginDescriptor;
import net.java.ao.DBParam;
import net.java.ao.DefaultSchemaConfiguration;
import net.java.ao.DisposableDataSource;
import net.java.ao.EntityManager;
import net.java.ao.EntityManagerConfiguration;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.SchemaConfiguration;
import net.java.ao.atlassian.AtlassianFieldNameConverter;
import net.java.ao.atlassian.AtlassianIndexNameConverter;
import net.java.ao.atlassian.AtlassianSequenceNameConverter;
import net.java.ao.atlassian.AtlassianTableNameConverter;
import net.java.ao.atlassian.AtlassianTriggerNameConverter;
import net.java.ao.atlassian.AtlassianUniqueNameConverter;
import net.java.ao.atlassian.TablePrefix;
import net.java.ao.db.MySQLDatabaseProvider;
import net.java.ao.schema.CachingNameConverters;
import net.java.ao.schema.FieldNameConverter;
import net.java.ao.schema.IndexNameConverter;
import net.java.ao.schema.NameConverters;
import net.java.ao.schema.SequenceNameConverter;
import net.java.ao.schema.TableNameConverter;
import net.java.ao.schema.TriggerNameConverter;
import net.java.ao.schema.UniqueNameConverter;
import net.java.ao.schema.info.EntityInfoResolverFactory;
import net.java.ao.schema.info.SimpleEntityInfoResolverFactory;

import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DefaultActiveObjects implements ActiveObjects
{
    private final String pluginKey;
    private final List<Class<? extends RawEntity<?>>> entities;
    private final boolean startEmpty;
    private EntityManager entityManager;

    /** The entities of the descriptor's ao modules, for the descriptor's plug-in. */
    public DefaultActiveObjects()
    {
        this(PluginDescriptor.read().getKey(), entityClasses(PluginDescriptor.read().getAoEntities()));
    }

    public DefaultActiveObjects(String pluginKey, List<Class<? extends RawEntity<?>>> entities)
    {
        this(pluginKey, entities, false);
    }

    /** With startEmpty, the entities' tables are emptied on first use, as the host starts anew with its seed. */
    public DefaultActiveObjects(String pluginKey, List<Class<? extends RawEntity<?>>> entities, boolean startEmpty)
    {
        this.pluginKey = pluginKey;
        this.entities = new ArrayList<Class<? extends RawEntity<?>>>(entities);
        this.startEmpty = startEmpty;
    }

    @SuppressWarnings("unchecked")
    public static List<Class<? extends RawEntity<?>>> entityClasses(List<String> names)
    {
        List<Class<? extends RawEntity<?>>> classes = new ArrayList<Class<? extends RawEntity<?>>>();
        for (String name : names)
        {
            try
            {
                classes.add((Class<? extends RawEntity<?>>) Class.forName(name, true, PluginDescriptor.classLoader()));
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException("No entity class " + name, e);
            }
        }
        return classes;
    }

    /** The EntityManager, created and migrated on first use. */
    @SuppressWarnings("unchecked")
    public synchronized EntityManager getEntityManager()
    {
        if (entityManager == null)
        {
            EntityManager manager = new EntityManager(new MySQLDatabaseProvider(new DatabaseDataSource()),
                    new Configuration(tablePrefix(pluginKey)));
            try
            {
                manager.migrate(entities.toArray(new Class[entities.size()]));
                if (startEmpty)
                {
                    empty(manager);
                }
            }
            catch (SQLException e)
            {
                throw new ActiveObjectsException(e);
            }
            entityManager = manager;
        }
        return entityManager;
    }

    private void empty(EntityManager manager) throws SQLException
    {
        Connection connection = Database.getConnection();
        try
        {
            Statement statement = connection.createStatement();
            try
            {
                statement.execute("SET FOREIGN_KEY_CHECKS = 0");
                for (Class<? extends RawEntity<?>> entity : entities)
                {
                    String table = manager.getNameConverters().getTableNameConverter().getName(entity);
                    statement.executeUpdate("DELETE FROM `" + table + "`");
                }
                statement.execute("SET FOREIGN_KEY_CHECKS = 1");
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
        manager.flushAll();
    }

    /** Like Jira: "AO_" and the last 6 hex digits of the MD5 of the plug-in key. */
    static String tablePrefix(String pluginKey)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pluginKey.getBytes("UTF-8"));
            String hex = String.format("%032x", new BigInteger(1, digest)).toUpperCase();
            return "AO_" + hex.substring(hex.length() - 6) + "_";
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params)
    {
        return sql(manager -> manager.create(type, params));
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type)
    {
        return sql(manager -> manager.find(type));
    }

    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query)
    {
        return sql(manager -> manager.find(type, query));
    }

    public void delete(RawEntity<?>... toDelete)
    {
        sql(manager ->
        {
            manager.delete(toDelete);
            return null;
        });
    }

    private interface Work<T>
    {
        T run(EntityManager manager) throws SQLException;
    }

    private <T> T sql(Work<T> work)
    {
        try
        {
            return work.run(getEntityManager());
        }
        catch (SQLException e)
        {
            throw new ActiveObjectsException(e);
        }
    }

    /** Upper-case Atlassian naming, tables prefixed for the plug-in. */
    private static class Configuration implements EntityManagerConfiguration
    {
        private final NameConverters nameConverters;

        Configuration(final String prefix)
        {
            final TableNameConverter tables = new AtlassianTableNameConverter(new TablePrefix()
            {
                public String prepend(String name)
                {
                    return prefix + name;
                }
            });
            final FieldNameConverter fields = new AtlassianFieldNameConverter();
            final SequenceNameConverter sequences = new AtlassianSequenceNameConverter();
            final TriggerNameConverter triggers = new AtlassianTriggerNameConverter();
            final IndexNameConverter indexes = new AtlassianIndexNameConverter();
            final UniqueNameConverter uniques = new AtlassianUniqueNameConverter();
            nameConverters = new CachingNameConverters(new NameConverters()
            {
                public TableNameConverter getTableNameConverter() { return tables; }
                public FieldNameConverter getFieldNameConverter() { return fields; }
                public SequenceNameConverter getSequenceNameConverter() { return sequences; }
                public TriggerNameConverter getTriggerNameConverter() { return triggers; }
                public IndexNameConverter getIndexNameConverter() { return indexes; }
                public UniqueNameConverter getUniqueNameConverter() { return uniques; }
            });
        }

        public boolean useWeakCache()
        {
            return true;
        }

        public NameConverters getNameConverters()
        {
            return nameConverters;
        }

        public SchemaConfiguration getSchemaConfiguration()
        {
            return new DefaultSchemaConfiguration();
        }

        public EntityInfoResolverFactory getEntityInfoResolverFactory()
        {
            return new SimpleEntityInfoResolverFactory();
        }
    }

    /** A new connection to the stand-in's database for each use. */
    private static class DatabaseDataSource implements DisposableDataSource
    {
        private PrintWriter logWriter;
        private int loginTimeout;

        public Connection getConnection() throws SQLException
        {
            return Database.getConnection();
        }

        public Connection getConnection(String username, String password) throws SQLException
        {
            // In this stub the username and password are ignored, and every connection comes from
            // Database.getConnection(). A standard javax.sql.DataSource would instead attempt the
            // connection as the given user.
            return Database.getConnection();
        }

        public void dispose()
        {
        }

        public PrintWriter getLogWriter()
        {
            return logWriter;
        }

        public void setLogWriter(PrintWriter out)
        {
            logWriter = out;
        }

        public void setLoginTimeout(int seconds)
        {
            loginTimeout = seconds;
        }

        public int getLoginTimeout()
        {
            return loginTimeout;
        }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException
        {
            throw new SQLFeatureNotSupportedException();
        }

        public <T> T unwrap(Class<T> type) throws SQLException
        {
            if (type.isInstance(this))
            {
                return type.cast(this);
            }
            throw new SQLException("Not a wrapper of " + type);
        }

        public boolean isWrapperFor(Class<?> type)
        {
            return type.isInstance(this);
        }
    }
}
