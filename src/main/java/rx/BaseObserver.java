package rx;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * An Observer whose subclasses override only what they need; the other callbacks do nothing.
 */
public abstract class BaseObserver<T> implements Observer<T> {
  @Override
  public void onSubscribe(@NonNull Disposable d) {
  }

  @Override
  public void onError(@NonNull Throwable e) {
  }

  @Override
  public void onComplete() {
  }
}
