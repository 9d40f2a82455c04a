package drain;

import io.reactivex.rxjava3.core.Observer;

/**
 * State and emission that DrainHelper.drainLoop reads from its observer (RxJava's
 * ObservableQueueDrain under the names the tree uses).
 *
 * @param <T> the queued value type
 * @param <U> the downstream value type
 */
public interface QueueDrainCallbacks<T, U> {
    boolean isCancelled();

    boolean isDone();

    Throwable getError();

    int leave(int m);

    void accept(Observer<? super U> a, T v);
}
