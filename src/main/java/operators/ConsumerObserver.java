/*
 * Observer that passes each event to a caller-given callback and can itself be disposed. The
 * atomic reference holds the upstream Disposable, and the DISPOSED marker shows that the observer
 * is finished. A terminal event sets the marker before its callback runs, so only the first one is
 * handled. Callback failures are routed to onError or to the global RxJava handler, never thrown
 * back to the source.
 */
package operators;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An {@link Observer} implementation that consumes the event via callbacks.
 *
 * @param <T> the value type
 */
public final class ConsumerObserver<T>
        extends AtomicReference<Disposable> implements Observer<T>, Disposable {

    /**
     * The callbacks are stored as given; none is checked for null here.
     */
    final Consumer<? super T> onNextAction;

    final Consumer<? super Throwable> onErrorAction;

    final Action onCompleteAction;

    final Consumer<? super Disposable> onSubscribeAction;

    /**
     * Constructs a ConsumerObserver with the supplied actions.
     * @param onNext the {@code Consumer<T>} called for normal values
     * @param onError the {@code Consumer<Throwable>} called for error
     * @param onComplete the {@code Action} called for completion
     * @param onSubscribe the {@code Consumer<Disposable>} called when
     * an {@code Observer} subscribes.
     */
    public ConsumerObserver(Consumer<? super T> onNext,
            Consumer<? super Throwable> onError,
            Action onComplete,
            Consumer<? super Disposable> onSubscribe) {
        this.onNextAction = onNext;
        this.onErrorAction = onError;
        this.onCompleteAction = onComplete;
        this.onSubscribeAction = onSubscribe;
    }

    @Override
    public void onComplete() {
        if (!isDisposed()) {
            // Marking disposed first means any later event, or a reentrant call, is ignored.
            lazySet(DisposableHelper.DISPOSED);
            try {
                onCompleteAction.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Nothing downstream can take the failure, so it goes to the global handler.
                RxJavaPlugins.onError(ex);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onErrorAction.accept(t);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Both the original error and the callback's failure are reported together.
                RxJavaPlugins.onError(new CompositeException(t, ex));
            }
        } else {
            // An error after termination or disposal still reaches the global handler instead of
            // being dropped.
            RxJavaPlugins.onError(t);
        }
    }

    @Override
    public void onNext(T t) {
        if (!isDisposed()) {
            try {
                // The upstream is disposed before onError, so no further values arrive; the
                // reference is not yet marked DISPOSED, so onError still runs its callback.
                onNextAction.accept(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                get().dispose();
                onError(e);
            }
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Only the first Disposable is accepted, and the callback receives this observer, not the
        // upstream one.
        if (DisposableHelper.setOnce(this, d)) {
            try {
                onSubscribeAction.accept(this);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // A failing onSubscribe callback cancels the upstream and reports the failure
                // through onError.
                d.dispose();
                onError(ex);
            }
        }
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        // True only after the DISPOSED marker is set, either by dispose or by a terminal event.
        return get() == DisposableHelper.DISPOSED;
    }
}
