/*
 * Completable that subscribes to its source on the given scheduler. The downstream gets its
 * Disposable at once, while the real subscription happens later on a scheduler thread. Disposal
 * cancels both the scheduled subscribe task and, once it exists, the upstream Disposable. Terminal
 * events pass through on whatever thread the source uses.
 */
package completable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Scheduler;

import java.util.concurrent.atomic.AtomicReference;

public final class CompletableSubscribeOnScheduler extends Completable {
    final CompletableSource source;
    final Scheduler scheduler;

    public CompletableSubscribeOnScheduler(CompletableSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        CompletableSubscribeOnScheduler.SubscribeOnObserver parent = new CompletableSubscribeOnScheduler.SubscribeOnObserver(observer, source);
        // onSubscribe comes before scheduling, so the downstream can dispose even before the
        // upstream exists.
        observer.onSubscribe(parent);

        Disposable d = scheduler.scheduleDirect(parent);
        // The scheduled task is kept so that dispose can cancel a subscribe that has not run yet.
        parent.task.replace(d);
    }

    static final class SubscribeOnObserver extends AtomicReference<Disposable>
            implements CompletableObserver, Disposable, Runnable {

        final CompletableObserver downstream;

        final CompletableSource upstream;

        /**
         * Holds the scheduled subscribe task, apart from the upstream Disposable held by the
         * reference.
         */
        final SequentialDisposable task;

        SubscribeOnObserver(CompletableObserver downstream, CompletableSource upstream) {
            this.downstream = downstream;
            this.upstream = upstream;
            this.task = new SequentialDisposable();
        }

        @Override
        public void dispose() {
            // Both are disposed because either may be active: the scheduled task before it runs,
            // the upstream after.
            DisposableHelper.dispose(this);
            task.dispose();
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Only the first upstream Disposable is kept; a disposal that came earlier disposes it
            // at once.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void run() {
            // Runs on the scheduler, so the source's subscription side effects happen on that
            // thread.
            upstream.subscribe(this);
        }
    }
}
