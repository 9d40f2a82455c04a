package disposables;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.util.Objects;

/**
 * Utility methods to create disposables from other types.
 */
public final class Disposables {
    /**
     * Returns the shared empty Disposable instance.
     */
    public static Disposable disposed() {
        // Returns the same shared instance on every call.
        return EmptyDisposable.INSTANCE;
    }

    /**
     * Wrap a Runnable into a Disposable that runs it when disposed.
     *
     * @param run the Runnable instance to call when the Disposable is disposed
     * @return the new Disposable instance
     */
    public static Disposable fromRunnable(Runnable run) {
        // A null runnable is rejected here, when the disposable is created.
        Objects.requireNonNull(run, "run is null");

        return Disposable.fromRunnable(run);
    }

    /**
     * Creates a new Disposable wrapping an empty action.
     * @return the new Disposable instance
     */
    public static Disposable emptyDisposable() {
        // Unlike disposed(), this returns a new instance on every call.
        return Disposables.fromRunnable(Functions.EMPTY_RUNNABLE);
    }
}
