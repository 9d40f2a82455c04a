package kotlin.jvm.internal;

import functions.s_2;
import functions.t_2;
import functions.u_2;
import functions.v_2;
import functions.w_2;

public class r_2 {
    /**
     * Returns parameter unchanged, and null always passes. Anything else must be a g1.c_2 of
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
        if (arity instanceof p1.a_2) {
            return 0;
        }
        if (arity instanceof p1.l_2) {
            return 1;
        }
        if (arity instanceof p1.p_2) {
            return 2;
        }
        if (arity instanceof p1.q_2) {
            return 3;
        }
        if (arity instanceof p1.r_2) {
            return 4;
        }
        if (arity instanceof s_2) {
            return 5;
        }
        if (arity instanceof t_2) {
            return 6;
        }
        if (arity instanceof u_2) {
            return 7;
        }
        if (arity instanceof v_2) {
            return 8;
        }
        if (arity instanceof w_2) {
            return 9;
        }
        if (arity instanceof p1.b) {
            return 10;
        }
        if (arity instanceof p1.c_2) {
            return 11;
        }
        if (arity instanceof p1.d_2) {
            return 12;
        }
        if (arity instanceof p1.e) {
            return 13;
        }
        if (arity instanceof p1.f_2) {
            return 14;
        }
        if (arity instanceof p1.g_2) {
            return 15;
        }
        if (arity instanceof p1.h_2) {
            return 16;
        }
        if (arity instanceof p1.i_2) {
            return 17;
        }
        if (arity instanceof p1.j_2) {
            return 18;
        }
        if (arity instanceof p1.k_2) {
            return 19;
        }
        if (arity instanceof p1.m_2) {
            return 20;
        }
        if (arity instanceof p1.n_2) {
            return 21;
        }
        if (arity instanceof p1.o_2) {
            return 22;
        }
        return -1;
    }

    public static void f(Object parameter, String parameterName) {
        String value = parameter == null? "null": parameter.getClass().getName();
        g(value + " cannot be cast to " + parameterName);
    }

    public static boolean c(Object parameter, int arity) {
        return (parameter instanceof g1.c_2) && (b(parameter) == arity);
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
