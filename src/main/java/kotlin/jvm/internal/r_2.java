package kotlin.jvm.internal;

import kotlin.jvm.functions.*;

public class r_2 {
    /**
     * Returns parameter unchanged, and null always passes. Anything else must be a kotlin.Function of
     * exactly this arity, or a ClassCastException such as "java.lang.String cannot be cast to
     * kotlin.jvm.functions.Function2" is thrown.
     */
    public static Object a(Object parameter, int arity) {
        if (parameter != null && !c(parameter, arity)) {
            f(parameter, "kotlin.jvm.functions.Function" + arity);
        }
        return parameter;
    }

    /**
     * FunctionBase is checked first so that its own reported arity wins. The rest are tested in
     * order and the first match decides. Returns -1 when nothing matches.
     */
    public static int b(Object arity) {
        if (arity instanceof FunctionBase) {
            return ((FunctionBase)arity).getArity();
        }
        if (arity instanceof Function0) {
            return 0;
        }
        if (arity instanceof Function1) {
            return 1;
        }
        if (arity instanceof Function2) {
            return 2;
        }
        if (arity instanceof Function3) {
            return 3;
        }
        if (arity instanceof Function4) {
            return 4;
        }
        if (arity instanceof Function5) {
            return 5;
        }
        if (arity instanceof Function6) {
            return 6;
        }
        if (arity instanceof Function7) {
            return 7;
        }
        if (arity instanceof Function8) {
            return 8;
        }
        if (arity instanceof Function9) {
            return 9;
        }
        if (arity instanceof Function10) {
            return 10;
        }
        if (arity instanceof Function11) {
            return 11;
        }
        if (arity instanceof Function12) {
            return 12;
        }
        if (arity instanceof Function13) {
            return 13;
        }
        if (arity instanceof Function14) {
            return 14;
        }
        if (arity instanceof Function15) {
            return 15;
        }
        if (arity instanceof Function16) {
            return 16;
        }
        if (arity instanceof Function17) {
            return 17;
        }
        if (arity instanceof Function18) {
            return 18;
        }
        if (arity instanceof Function19) {
            return 19;
        }
        if (arity instanceof Function20) {
            return 20;
        }
        if (arity instanceof Function21) {
            return 21;
        }
        if (arity instanceof Function22) {
            return 22;
        }
        return -1;
    }

    public static void f(Object parameter, String parameterName) {
        String value = parameter == null? "null": parameter.getClass().getName();
        g(value + " cannot be cast to " + parameterName);
    }

    public static boolean c(Object parameter, int arity) {
        return (parameter instanceof kotlin.Function) && (b(parameter) == arity);
    }

    /**
     * Trims this class's own frames from the trace so that it starts at the caller.
     */
    private static <T extends Throwable> T d(T parameter) {
        return Intrinsics.sanitizeStackTrace(parameter, r_2.class.getName());
    }

    /**
     * Declared to return so callers can write throw e(...). It never returns normally.
     */
    public static ClassCastException e(ClassCastException e) {
        throw d(e);
    }

    public static void g(String parameter) {
        throw e(new ClassCastException(parameter));
    }
}
