/*
 * Static Java entry points onto Kotlin map helpers: a capacity for an expected size, and a map
 * built from pairs.
 */
package collections;

import java.util.Map;

/**
 * Static facade forwarding to kotlin.collections.MapsKt.
 */
public final class MapsKt {
    public static int mapCapacity(int expectedSize) {
        return kotlin.collections.MapsKt.mapCapacity(expectedSize);
    }

    public static Map toMap(Iterable pairs) {
        return kotlin.collections.MapsKt.toMap(pairs);
    }
}
