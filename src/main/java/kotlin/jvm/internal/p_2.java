package kotlin.jvm.internal;

import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;

public class p_2 {
    private static final q_2 a;
    private static final KClass[] b;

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

        b = new KClass[0];
    }

    /**
     * Without full reflection, the built-in factory returns the reference itself.
     */
    public static KFunction a(FunctionReference reference) {
        return a.a(reference);
    }

    public static KClass b(Class jClass) {
        return a.b(jClass);
    }

    public static KDeclarationContainer c(Class jClass) {
        return a.c(jClass, "");
    }

    public static String d(FunctionBase lambda) {
        return a.d(lambda);
    }

    public static String e(Lambda lambda) {
        return a.e(lambda);
    }
}
