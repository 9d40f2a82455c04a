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
    public static Appendable joinTo$default(Iterable iterable, Appendable appendable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        return kotlin.collections.CollectionsKt.joinTo(iterable, appendable, (i2 & 2) != 0 ? ", " : charSequence, (i2 & 4) != 0 ? "" : charSequence2, (i2 & 8) != 0 ? "" : charSequence3, (i2 & 16) != 0 ? -1 : i, (i2 & 32) != 0 ? "..." : charSequence4, (i2 & 64) != 0 ? null : function1);
    }

    public static String joinToString$default(Iterable iterable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        return kotlin.collections.CollectionsKt.joinToString(iterable, (i2 & 1) != 0 ? ", " : charSequence, (i2 & 2) != 0 ? "" : charSequence2, (i2 & 4) != 0 ? "" : charSequence3, (i2 & 8) != 0 ? -1 : i, (i2 & 16) != 0 ? "..." : charSequence4, (i2 & 32) != 0 ? null : function1);
    }

    public static int lastIndex(List<?> list) {
        return kotlin.collections.CollectionsKt.getLastIndex(list);
    }

    public static int elementAt(Iterable<?> iterable, int i) {
        return (Integer) kotlin.collections.CollectionsKt.elementAt(iterable, i);
    }

    /**
     * Raw types, so element types are not checked at compile time. Callers must pass compatible
     * collections.
     */
    public static boolean addAll(Collection Sets, Iterable Data) {
        return kotlin.collections.CollectionsKt.addAll(Sets, Data);
    }

    public static <T> List<T> toList(List<? extends T> Data) {
        return kotlin.collections.CollectionsKt.toList(Data);
    }

    public static Comparable maxOrNull(Iterable Data) {
        return kotlin.collections.CollectionsKt.maxOrNull((Iterable<Comparable>) Data);
    }

    public static Object firstOrNull(Iterable Data) {
        return kotlin.collections.CollectionsKt.firstOrNull(Data);
    }

    public static List toMutableList(Iterable Data) {
        return kotlin.collections.CollectionsKt.toMutableList(Data);
    }

    public static Set toSet(Iterable Data) {
        return kotlin.collections.CollectionsKt.toSet(Data);
    }

    /**
     * Takes no list and forwards to the no-argument throwIndexOverflow.
     */
    public static void clear() {
        kotlin.collections.CollectionsKt.throwIndexOverflow();
    }

    public static <T> List<T> emptyList() {
        return kotlin.collections.CollectionsKt.emptyList();
    }

    public static List listOf(Object... ListUtilsJVM) {
        return kotlin.collections.CollectionsKt.listOf(ListUtilsJVM);
    }
}
