/*
 * Completable that runs one Action when subscribed, then signals completion or the thrown error.
 * It checks for disposal before running, after a failure and after success, so a disposed
 * subscriber gets no events.
 */
package completable;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.disposables.Disposable;
import disposables.Disposables;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class ActionCompletable extends Completable {
    final Action action;

    public ActionCompletable(Action action) {
        this.action = action;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        Disposable d = Disposables.emptyDisposable();
        observer.onSubscribe(d);
        // If the observer disposes inside onSubscribe, the action never runs.
        if (!d.isDisposed()) {
            try {
                action.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                if (!d.isDisposed()) {
                    observer.onError(e);
                } else {
                    // Errors raised after disposal have no receiver, so they go to the global
                    // RxJava error handler instead of being lost.
                    RxJavaPlugins.onError(e);
                }
                return;
            }
            if (!d.isDisposed()) {
                observer.onComplete();
            }
        }
    }

}
