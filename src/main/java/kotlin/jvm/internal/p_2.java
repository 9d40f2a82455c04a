package kotlin.jvm.internal;

public class p_2 {
    private static final q_2 a;
    private static final t1.c_2[] b;

    static {
        q_2 factory = null;
        // Only these four failures fall back. Any other error thrown while loading or creating the
        // class escapes static initialization.
        try {
            factory = (q_2)Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException ignore) {
        }
        // falls back to the built-in factory when full reflection is not on the classpath
        a = factory != null? factory: new q_2();

        b = new t1.c_2[0];
    }

    /**
     * Without full reflection, the built-in factory returns the reference itself.
     */
    public static t1.e a(FunctionReference reference) {
        return a.a(reference);
    }

    public static t1.c_2 b(Class jClass) {
        return a.b(jClass);
    }

    public static t1.d_2 c(Class jClass) {
        return a.c(jClass, "");
    }

    public static String d(FunctionBase lambda) {
        return a.d(lambda);
    }

    public static String e(m_2 lambda) {
        return a.e(lambda);
    }
}
