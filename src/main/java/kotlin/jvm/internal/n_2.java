package kotlin.jvm.internal;

public final class n_2 implements ClassBasedDeclarationContainer {
    private final Class<?> c;
    private final String d;

    public n_2(Class<?> jClass, String moduleName) {
        Intrinsics.checkNotNullParameter(jClass, "jClass");
        Intrinsics.checkNotNullParameter(moduleName, "moduleName");
        this.c = jClass;
        this.d = moduleName;
    }

    @Override
    public Class<?> getJClass() {
        return c;
    }

    @Override
    public java.util.Collection<kotlin.reflect.KCallable<?>> getMembers() {
        throw new kotlin.jvm.KotlinReflectionNotSupportedError();
    }

    /**
     * Equality and hash use only the Java class, so two containers that differ only in module name
     * compare equal.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof n_2 && Intrinsics.areEqual(getJClass(), ((n_2) object).getJClass());
    }

    @Override
    public int hashCode() {
        return getJClass().hashCode();
    }

    @Override
    public String toString() {
        // Example: class Foo gives "class Foo (Kotlin reflection is not available)".
        return Intrinsics.stringPlus(getJClass().toString(), " (Kotlin reflection is not available)");
    }
}
