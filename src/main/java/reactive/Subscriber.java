/*
 * Callbacks a Publisher drives: subscription handoff, each value, completion, or error.
 */
package reactive;

import org.reactivestreams.Subscription;

public interface Subscriber<T> {
    void onSubscribe(Subscription subscription);
    void onComplete();
    void onError(Throwable error);
    void onNext(T value);
}
