package collections;

import java.util.List;

/**
 * Static facade forwarding to kotlin.collections.ArraysKt (chunked through its asList; the $default
 * ones first put Kotlin's defaults where the mask says).
 */
public final class ArraysKt {
    /**
     * Each bit of the trailing int replaces one argument by its Kotlin default; the Object is unused.
     */
    public static Object[] copyInto$default(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return kotlin.collections.ArraysKt.copyInto(array, destination, (mask & 2) != 0 ? 0 : destinationOffset, (mask & 4) != 0 ? 0 : startIndex, (mask & 8) != 0 ? array.length : endIndex);
    }

    public static void fill$default(Object[] array, Object element, int fromIndex, int toIndex, int mask, Object marker) {
        kotlin.collections.ArraysKt.fill(array, element, (mask & 2) != 0 ? 0 : fromIndex, (mask & 4) != 0 ? array.length : toIndex);
    }

    public static char single(char[] array) {
        return kotlin.collections.ArraysKt.single(array);
    }

    public static <T> T singleOrNull(T[] array) {
        return kotlin.collections.ArraysKt.singleOrNull(array);
    }

    public static <T> List<T> asList(T[] array) {
        return kotlin.collections.ArraysKt.asList(array);
    }

    public static void fill(Object[] array, Object element, int fromIndex, int toIndex) {
        kotlin.collections.ArraysKt.fill(array, element, fromIndex, toIndex);
    }

    public static <T> List<List<T>> chunked(T[] array, int size) {
        return kotlin.collections.CollectionsKt.chunked(kotlin.collections.ArraysKt.asList(array), size);
    }
}
