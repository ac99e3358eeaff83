/* Stand-in of Jira for MiniWiki: the plug-in's access to its ActiveObjects entities. */
package com.atlassian.activeobjects.external;

import net.java.ao.DBParam;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import java.util.Map;

/**
 * Stand-in of Jira for MiniWiki: the plug-in's access to its ActiveObjects entities.
 */
public interface ActiveObjects
{
    /** Creates the tables of these entities, or brings them up to date. */
    void migrate(Class<? extends RawEntity<?>>... entities);

    <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params);

    <T extends RawEntity<K>, K> T create(Class<T> type, Map<String, Object> params);

    <T extends RawEntity<K>, K> T get(Class<T> type, K key);

    <T extends RawEntity<K>, K> T[] find(Class<T> type);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query);

    <T extends RawEntity<K>, K> T[] find(Class<T> type, String criteria, Object... parameters);

    <K> int count(Class<? extends RawEntity<K>> type);

    void delete(RawEntity<?>... entities);

    void flushAll();
}
