// Stand-in for the maker's com.rustybrick.widget.RxAwareView (not served by any registry here):
// a View that subscribes the observables given to observe() while it is attached, disposes them
// (and whatever addDisposable() took) on detach, and subscribes them again on re-attach.
package com.rustybrick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RxAwareView extends View {

  private final List<Runnable> subscriptions = new ArrayList<>();
  private final CompositeDisposable disposables = new CompositeDisposable();

  public RxAwareView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public <T> void observe(Observable<T> observable, Consumer<? super T> consumer) {
    Runnable subscribe = () -> disposables.add(observable.subscribe(consumer));
    subscriptions.add(subscribe);
    if (isAttachedToWindow())
      subscribe.run();
  }

  /** Held until the next detach. */
  public void addDisposable(Disposable disposable) {
    disposables.add(disposable);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    for (Runnable subscribe : subscriptions)
      subscribe.run();
  }

  @Override
  protected void onDetachedFromWindow() {
    disposables.clear();
    super.onDetachedFromWindow();
  }
}
