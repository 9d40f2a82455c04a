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
    public static Object[] copyInto$default(Object[] objArr, Object[] objArr2, int i, int i2, int i3, int i4, Object obj) {
        return kotlin.collections.ArraysKt.copyInto(objArr, objArr2, (i4 & 2) != 0 ? 0 : i, (i4 & 4) != 0 ? 0 : i2, (i4 & 8) != 0 ? objArr.length : i3);
    }

    public static void fill$default(Object[] objArr, Object obj, int i, int i2, int i3, Object obj2) {
        kotlin.collections.ArraysKt.fill(objArr, obj, (i3 & 2) != 0 ? 0 : i, (i3 & 4) != 0 ? objArr.length : i2);
    }

    public static char single(char[] ToSingletonList) {
        return kotlin.collections.ArraysKt.single(ToSingletonList);
    }

    /**
     * The delegate's result is cast to T unchecked.
     */
    public static <T> T singleOrNull(T[] ToSingletonListOrEmptyList) {
        return (T) kotlin.collections.ArraysKt.singleOrNull(ToSingletonListOrEmptyList);
    }

    public static <T> List<T> asList(T[] ArraysUtilJVM) {
        return kotlin.collections.ArraysKt.asList(ArraysUtilJVM);
    }

    public static void fill(Object[] objArr, Object obj, int i, int i2) {
        kotlin.collections.ArraysKt.fill(objArr, obj, i, i2);
    }

    public static <T> List<List<T>> chunked(T[] ArraysWithoutJvmUtils, int i) {
        return kotlin.collections.CollectionsKt.chunked(kotlin.collections.ArraysKt.asList(ArraysWithoutJvmUtils), i);
    }
}
