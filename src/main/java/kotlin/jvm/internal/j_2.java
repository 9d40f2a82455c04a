package kotlin.jvm.internal;

import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;

public class j_2 extends FunctionReference {
    public j_2(int arity, KDeclarationContainer owner, String name, String signature) {
        // owner must be a ClassBasedDeclarationContainer. flags become 0 when owner is a KClass
        // and 1 otherwise, and no receiver is bound.
        super(arity, CallableReference.NO_RECEIVER, ((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, owner instanceof KClass ? 0 : 1);
    }

    public j_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    public j_2(int arity, Object bound, Class owner, String name, String signature, int flags) {
        super(arity, bound, owner, name, signature, flags);
    }
}
