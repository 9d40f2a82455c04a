package completable;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.internal.operators.observable.ObservableFromCompletable;

/**
 * Wraps a {@link CompletableSource} and relays its terminal events to the subscribing observer.
 * @param <T> the value type
 */
public final class CompletableAsObservable<T> extends Observable<T> {

    final CompletableSource source;

    public CompletableAsObservable(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // A CompletableSource emits no values, so the observer only ever sees a terminal event and
        // T can be any type.
        source.subscribe(new ObservableFromCompletable.FromCompletableObserver<T>(observer));
    }

}
