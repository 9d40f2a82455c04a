/*
 * Base for observers that send values downstream in order across threads, using an atomic
 * work-in-progress counter. A caller that raises the counter from 0 to 1 emits directly; others
 * queue the value and let the counter holder drain it. Subclasses define accept to turn a queued
 * value into downstream events and set done, failure and cancelled for DrainHelper.drainLoop to
 * read.
 */
package operators;

import io.reactivex.rxjava3.disposables.Disposable;
import drain.DrainHelper;
import drain.QueueDrainCallbacks;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.operators.SimplePlainQueue;

/**
 * Base class for observers that serialize emissions through a queue-drain loop.
 *
 * @param <T> the upstream value type
 * @param <U> the accepted queue value type
 * @param <V> the downstream value type
 */
public abstract class QueueDrainingObserver<T, U, V> extends DrainBase implements Observer<T>, QueueDrainCallbacks<U, V> {

    protected final Observer<? super V> downstream;

    protected final SimplePlainQueue<U> queue;

    /**
     * Read from the drain loop on any thread, so it is volatile; done is too.
     */
    protected volatile boolean cancelled;

    protected volatile boolean done;

    /**
     * Written before done is set, so a reader that sees done can read the error.
     */
    protected Throwable failure;

    public QueueDrainingObserver(Observer<? super V> downstream, SimplePlainQueue<U> queue) {
        this.downstream = downstream;
        this.queue = queue;
    }

    protected final void emitOrQueue(U value, boolean delayError, Disposable disposable) {
        final Observer<? super V> actual = downstream;
        final SimplePlainQueue<U> q = queue;

        // Fast path: no one else is emitting, so the value goes straight downstream without the
        // queue.
        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            accept(actual, value);
            // For example, if another thread queued a value during accept, the counter is 2, leave
            // returns 1, and this thread drains that value.
            if (leave(-1) == 0) {
                return;
            }
        } else {
            q.offer(value);
            // If the counter was already above 0, the thread that holds it will drain the queued
            // value.
            if (!enter()) {
                return;
            }
        }
        DrainHelper.drainLoop(q, actual, delayError, disposable, this);
    }

    protected final void emitOrQueueIfEmpty(U value, boolean delayError, Disposable disposable) {
        final Observer<? super V> actual = downstream;
        final SimplePlainQueue<U> q = queue;

        if (wip.get() == 0 && wip.compareAndSet(0, 1)) {
            // A non-empty queue means earlier values are waiting, so the new one is queued behind
            // them to keep the order.
            if (q.isEmpty()) {
                accept(actual, value);
                if (leave(-1) == 0) {
                    return;
                }
            } else {
                q.offer(value);
            }
        } else {
            q.offer(value);
            if (!enter()) {
                return;
            }
        }
        DrainHelper.drainLoop(q, actual, delayError, disposable, this);
    }

    @Override
    public abstract void accept(Observer<? super V> actual, U value);

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }

    @Override
    public final boolean isDone() {
        return done;
    }

    @Override
    public final Throwable getError() {
        return failure;
    }

    @Override
    public final int leave(int n) {
        // Returns the new count; 0 tells the caller that no work arrived and it may stop draining.
        return wip.addAndGet(n);
    }

    public final boolean enter() {
        // True only for the caller that moved the counter from 0, which then owns the drain loop.
        return wip.getAndIncrement() == 0;
    }
}
