/*
 * Static helpers that scan a collection with a Predicate, either copying the matching items into a
 * new list in iteration order or finding the position of the first match.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionUtils {
    public static <T> ArrayList<T> filter(Collection<T> list, Predicate<T> predicate) {
        // A null list or null predicate gives an empty list instead of an exception, so both
        // branches hand back a fresh ArrayList the caller may modify.
        if (list == null || predicate == null) {
            return new ArrayList<T>();
        } else {
            ArrayList<T> newList = new ArrayList<T>();
            for (T item : list) {
                if (predicate.test(item)) {
                    newList.add(item);
                }
            }
            return newList;
        }
    }

    public static <T> int indexOf(ArrayList<T> list, Predicate<T> predicate) {
        if (list != null && predicate != null) {
            for (int i = 0; i < list.size(); i++) {
                if (predicate.test(list.get(i))) {
                    return i;
                }
            }
        }
        // -1 stands for a null list, a null predicate and no match alike.
        return -1;
    }
}
