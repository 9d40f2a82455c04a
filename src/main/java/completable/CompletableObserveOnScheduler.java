/*
 * Completable that receives the source's terminal event and delivers it to the downstream on the
 * given scheduler. The inner observer holds the upstream Disposable, swaps in the scheduled task
 * when the event arrives, and runs as that task, so disposing it cancels either the upstream or
 * the pending delivery.
 */
package completable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Scheduler;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableObserveOnScheduler extends Completable {
    final CompletableSource source;
    final Scheduler scheduler;

    public CompletableObserveOnScheduler(CompletableSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(new ObserveOnObserver(observer, scheduler));
    }

    /**
     * The atomic reference holds the upstream Disposable until a terminal event arrives, and then
     * holds the scheduled delivery task.
     */
    static final class ObserveOnObserver extends AtomicReference<Disposable>
            implements CompletableObserver, Disposable, Runnable {

        Throwable error;

        final CompletableObserver downstream;
        final Scheduler scheduler;

        ObserveOnObserver(CompletableObserver downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onComplete() {
            // Replace, unlike set, does not dispose the upstream Disposable it swaps out, and it
            // makes a later dispose cancel the scheduled run.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onError(Throwable e) {
            // The error is stored before scheduling, so run can tell failure from completion.
            error = e;
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Only the first upstream Disposable is accepted; the downstream receives this
            // observer, so its dispose reaches the current reference.
            if (DisposableHelper.setOnce(this, d)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void run() {
            Throwable ex = error;
            if (ex != null) {
                // The field is cleared before delivery, so the observer does not keep holding the
                // error.
                error = null;
                downstream.onError(ex);
            } else {
                downstream.onComplete();
            }
        }
    }
}
