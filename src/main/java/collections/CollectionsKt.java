/*
 * Exposes a set of Kotlin collection helpers as plain static Java methods: joining to text,
 * element lookup, copying into lists and sets, maxima and list construction. The two $default
 * variants turn a bit mask of omitted arguments into fixed defaults before delegating, so Java
 * callers can leave any of those arguments out.
 */
package collections;

import kotlin.jvm.functions.Function1;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Static facade. Every method forwards unchanged to kotlin.collections.CollectionsKt.
 */
public final class CollectionsKt {
    /**
     * Both $default methods put Kotlin's defaults where the mask (the last int) says and forward to
     * joinTo and joinToString of kotlin.collections.CollectionsKt.
     */
    public static Appendable joinTo$default(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // Here the mask starts at 2 for separator, and each later argument takes the next bit. For
        // example, mask 2|32 gives separator ", " and truncated "..." and keeps the caller's
        // prefix, postfix, limit and transform.
        return kotlin.collections.CollectionsKt.joinTo(iterable, buffer, (mask & 2) != 0 ? ", " : separator, (mask & 4) != 0 ? "" : prefix, (mask & 8) != 0 ? "" : postfix, (mask & 16) != 0 ? -1 : limit, (mask & 32) != 0 ? "..." : truncated, (mask & 64) != 0 ? null : transform);
    }

    public static String joinToString$default(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, Function1 transform, int mask, Object marker) {
        // The bits start at 1 here, one lower than in joinTo. A limit of -1 means no limit, so
        // mask 8 joins every element.
        return kotlin.collections.CollectionsKt.joinToString(iterable, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix, (mask & 4) != 0 ? "" : postfix, (mask & 8) != 0 ? -1 : limit, (mask & 16) != 0 ? "..." : truncated, (mask & 32) != 0 ? null : transform);
    }

    public static int lastIndex(List<?> list) {
        // Returns the size minus one, so an empty list gives -1.
        return kotlin.collections.CollectionsKt.getLastIndex(list);
    }

    public static int elementAt(Iterable<?> iterable, int index) {
        // The element is cast to Integer, so an element of any other type throws
        // ClassCastException.
        return (Integer) kotlin.collections.CollectionsKt.elementAt(iterable, index);
    }

    public static boolean addAll(Collection collection, Iterable elements) {
        return kotlin.collections.CollectionsKt.addAll(collection, elements);
    }

    public static <T> List<T> toList(List<? extends T> list) {
        return kotlin.collections.CollectionsKt.toList(list);
    }

    public static Comparable maxOrNull(Iterable iterable) {
        // Returns null for an empty iterable. The raw argument is cast without a check, so its
        // elements must be comparable with each other.
        return kotlin.collections.CollectionsKt.maxOrNull((Iterable<Comparable>) iterable);
    }

    public static Object firstOrNull(Iterable iterable) {
        // Returns null for an empty iterable, and also when the first element is null.
        return kotlin.collections.CollectionsKt.firstOrNull(iterable);
    }

    public static List toMutableList(Iterable iterable) {
        return kotlin.collections.CollectionsKt.toMutableList(iterable);
    }

    public static Set toSet(Iterable iterable) {
        return kotlin.collections.CollectionsKt.toSet(iterable);
    }

    /**
     * Always throws an ArithmeticException: an index went past Integer.MAX_VALUE.
     */
    public static void throwIndexOverflow() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }

    public static <T> List<T> emptyList() {
        return kotlin.collections.CollectionsKt.emptyList();
    }

    public static List listOf(Object... elements) {
        return kotlin.collections.CollectionsKt.listOf(elements);
    }
}
