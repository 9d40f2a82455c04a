package collections;

import functions.Function1;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Static facade. Every method forwards unchanged to CollectionsBase, ListUtils, IterableUtils or
 * MutableCollections.
 */
public final class CollectionsKt extends CollectionsBase {
    /**
     * Both $default methods forward to the plain joinTo and joinToString of CollectionsBase with
     * all arguments as given.
     */
    public static Appendable joinTo$default(Iterable iterable, Appendable appendable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        return CollectionsBase.joinTo(iterable, appendable, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
    }

    public static String joinToString$default(Iterable iterable, CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3, int i, CharSequence charSequence4, Function1 function1, int i2, Object obj) {
        return CollectionsBase.joinToString(iterable, charSequence, charSequence2, charSequence3, i, charSequence4, function1, i2, obj);
    }

    public static int lastIndex(List<?> list) {
        return ListUtils.lastIndex(list);
    }

    public static int elementAt(Iterable<?> iterable, int i) {
        return IterableUtils.elementAt(iterable, i);
    }

    /**
     * Raw types, so element types are not checked at compile time. Callers must pass compatible
     * collections.
     */
    public static boolean addAll(Collection Sets, Iterable Data) {
        return MutableCollections.addAll(Sets, Data);
    }

    public static <T> List<T> toList(List<? extends T> Data) {
        return ListUtils.toList(Data);
    }

    public static Comparable maxOrNull(Iterable Data) {
        return CollectionsBase.maxOrNull(Data);
    }

    public static Object firstOrNull(Iterable Data) {
        return CollectionsBase.firstOrNull(Data);
    }

    public static List toMutableList(Iterable Data) {
        return CollectionsBase.toMutableList(Data);
    }

    public static Set toSet(Iterable Data) {
        return CollectionsBase.toSet(Data);
    }

    /**
     * Takes no list and forwards to the no-argument ListUtils.clear.
     */
    public static void clear() {
        ListUtils.clear();
    }

    public static <T> List<T> emptyList() {
        return ListUtils.emptyList();
    }

    public static List listOf(Object... ListUtilsJVM) {
        return ListUtils.listOf(ListUtilsJVM);
    }
}
