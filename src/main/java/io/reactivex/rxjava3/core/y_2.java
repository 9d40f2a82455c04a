package io.reactivex.rxjava3.core;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Callback for a one-shot load; onSubscribe hands over the Disposable so the load can be
 * cancelled.
 */
public interface y_2<T> {
  void onError(Throwable e);

  void onSubscribe(Disposable d);

  void onSuccess(T data);
}
