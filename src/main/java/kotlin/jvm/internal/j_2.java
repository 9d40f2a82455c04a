package kotlin.jvm.internal;

public class j_2 extends FunctionReference {
    public j_2(int arity, t1.d_2 owner, String name, String signature) {
        // owner must be a ClassBasedDeclarationContainer. flags become 0 when owner is a t1.c_2
        // and 1 otherwise, and no receiver is bound.
        super(arity, CallableReference.NO_RECEIVER, ((ClassBasedDeclarationContainer) owner).getJClass(), name, signature, owner instanceof t1.c_2 ? 0 : 1);
    }

    public j_2(int arity, Class owner, String name, String signature, int flags) {
        super(arity, CallableReference.NO_RECEIVER, owner, name, signature, flags);
    }

    public j_2(int arity, Object bound, Class owner, String name, String signature, int flags) {
        super(arity, bound, owner, name, signature, flags);
    }
}
