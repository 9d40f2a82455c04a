/*
 * Completable that subscribes the given observer straight to the wrapped source, with no operator
 * in between.
 */
package completable;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;

public final class CompletableFromSource extends Completable {

    final CompletableSource source;

    public CompletableFromSource(CompletableSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        // Each subscription is passed on unchanged, so the source controls all events and
        // disposal.
        source.subscribe(observer);
    }

}
