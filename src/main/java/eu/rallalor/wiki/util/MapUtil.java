/*
 * Returns a copy of a map whose iteration order follows its values. Both sort methods copy the
 * entries into a list, sort the list with a comparator on the values, and rebuild the map through
 * toMap. The rebuilt map is a LinkedHashMap, so the sorted order survives iteration, and the input
 * map is not changed.
 */
package eu.rallalor.wiki.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapUtil
{
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map)
    {
        List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
            public int compare(Map.Entry<K, V> e1, Map.Entry<K, V> e2) {
                // Values are sorted in ascending natural order, and a null value throws
                // NullPointerException.
                return e1.getValue().compareTo(e2.getValue());
            }
        });
        return toMap(entries);
    }

    public static <K> Map<K, String> sortByValueCaseInsensative(Map<K, String> map)
    {
        List<Map.Entry<K, String>> entries = new ArrayList<Map.Entry<K, String>>(map.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<K, String>>() {
            public int compare(Map.Entry<K, String> e1, Map.Entry<K, String> e2) {
                // Case is ignored, so "apple" sorts before "Banana". Collections.sort is stable,
                // so entries that are equal apart from case keep their original relative order.
                return e1.getValue().compareToIgnoreCase(e2.getValue());
            }
        });
        return toMap(entries);
    }

    private static <K, V> Map<K, V> toMap(List<Map.Entry<K, V>> entries)
    {
        // A LinkedHashMap keeps the order in which entries are inserted, which here is the sorted
        // order.
        Map<K, V> sorted = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : entries)
        {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }
}
