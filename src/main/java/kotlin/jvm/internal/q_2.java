package kotlin.jvm.internal;

import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;

public class q_2 {
    public String d(FunctionBase obj) {
        // Throws if the class implements no interface.
        // "kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>" becomes
        // "Function1<java.lang.String, kotlin.Unit>", but a non-generic interface prints as
        // "interface ..." and keeps its full name.
        String simpleName = obj.getClass().getGenericInterfaces()[0].toString();
        String kFun = "kotlin.jvm.functions.";
        return simpleName.startsWith(kFun)? simpleName.substring(kFun.length()): simpleName;
    }

    public KFunction a(FunctionReference element) {
        return element;
    }

    public KClass b(Class jClass) {
        return new ClassReference(jClass);
    }

    public KDeclarationContainer c(Class jClass, String internalName) {
        return new n_2(jClass, internalName);
    }

    public String e(Lambda lambda) {
        return d(lambda);
    }
}
