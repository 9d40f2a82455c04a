package collections;

import java.util.List;

/**
 * Static facade. Every method forwards its arguments unchanged to ArraysUtils or ArraysJvmUtils.
 */
public final class ArraysKt extends ArraysUtils {
    /**
     * All arguments, including the trailing int and Object, are passed through in the same order.
     */
    public static Object[] copyInto$default(Object[] objArr, Object[] objArr2, int i, int i2, int i3, int i4, Object obj) {
        return ArraysJvmUtils.copyInto$default(objArr, objArr2, i, i2, i3, i4, obj);
    }

    public static void fill$default(Object[] objArr, Object obj, int i, int i2, int i3, Object obj2) {
        ArraysJvmUtils.fill$default(objArr, obj, i, i2, i3, obj2);
    }

    public static char single(char[] ToSingletonList) {
        return ArraysUtils.single(ToSingletonList);
    }

    /**
     * The delegate's result is cast to T unchecked.
     */
    public static <T> T singleOrNull(T[] ToSingletonListOrEmptyList) {
        return (T) ArraysUtils.singleOrNull(ToSingletonListOrEmptyList);
    }

    public static <T> List<T> asList(T[] ArraysUtilJVM) {
        return ArraysJvmUtils.asList(ArraysUtilJVM);
    }

    public static void fill(Object[] objArr, Object obj, int i, int i2) {
        ArraysJvmUtils.fill(objArr, obj, i, i2);
    }

    public static <T> List<List<T>> chunked(T[] ArraysWithoutJvmUtils, int i) {
        return ArraysUtils.chunked(ArraysWithoutJvmUtils, i);
    }
}
