/*
 * Runs the queue-drain loop for an RxJava observer: drainLoop polls the SimplePlainQueue and hands
 * each value to the callbacks' accept, and checkTerminated decides at each step whether
 * cancellation, an error or completion ends the loop. The callbacks hold the done flag, the error
 * and the missed-work count that leave adjusts. The loop starts from one unit of work, the one
 * taken by the call that entered it.
 */
package drain;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.operators.SimplePlainQueue;

/**
 * The queue-drain loop of RxJava's QueueDrainHelper, over QueueDrainCallbacks.
 */
public final class DrainHelper {
    private DrainHelper() {
    }

    /**
     * Emits queued values until the queue is empty and no missed work is left, ending on
     * cancellation or a terminal state.
     */
    public static <T, U> void drainLoop(SimplePlainQueue<T> q, Observer<? super U> a, boolean delayError, Disposable dispose, QueueDrainCallbacks<T, U> qd) {
        // Counts the entering call as one unit of work, which the first leave gives back.
        int missed = 1;
        for (;;) {
            // Checked before any poll, so a cancelled stream, or one already done and empty, ends
            // without polling.
            if (checkTerminated(qd.isDone(), q.isEmpty(), a, delayError, q, dispose, qd)) {
                return;
            }
            for (;;) {
                // Done is read before poll: if poll then finds the queue empty, every value queued
                // before done was set has already been taken, so completing here is not premature.
                boolean d = qd.isDone();
                T v = q.poll();
                boolean empty = v == null;
                if (checkTerminated(d, empty, a, delayError, q, dispose, qd)) {
                    return;
                }
                if (empty) {
                    break;
                }
                qd.accept(a, v);
            }
            // The negated count handled goes to leave, and its result is the work still missed.
            // Zero ends the drain; otherwise another pass runs, and if leave returned 2, that pass
            // ends with leave(-2).
            missed = qd.leave(-missed);
            if (missed == 0) {
                break;
            }
        }
    }

    /**
     * Returns true once the drain must stop, after sending the terminal signal itself.
     * Cancellation comes first and drops the queued values. With delayError, an error waits until
     * the queue is empty so queued values are still delivered. Without it, an error clears the
     * queue and goes out at once, while completion still waits for an empty queue.
     */
    static boolean checkTerminated(boolean d, boolean empty, Observer<?> observer, boolean delayError, SimplePlainQueue<?> q, Disposable disposable, QueueDrainCallbacks<?, ?> qd) {
        if (qd.isCancelled()) {
            q.clear();
            disposable.dispose();
            return true;
        }
        if (d) {
            if (delayError) {
                if (empty) {
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    Throwable err = qd.getError();
                    if (err != null) {
                        observer.onError(err);
                    } else {
                        observer.onComplete();
                    }
                    return true;
                }
            } else {
                Throwable err = qd.getError();
                if (err != null) {
                    q.clear();
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    observer.onError(err);
                    return true;
                } else if (empty) {
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    observer.onComplete();
                    return true;
                }
            }
        }
        return false;
    }
}
