package disposables;

import functional.Actions;
import helpers.EmptyDisposable;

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

        return new RunnableDisposable(run);
    }

    /**
     * Creates a new Disposable wrapping an empty action.
     * @return the new Disposable instance
     */
    public static Disposable emptyDisposable() {
        // Unlike disposed(), this returns a new instance on every call.
        return Disposables.fromRunnable(Actions.EMPTY_RUNNABLE);
    }
}
