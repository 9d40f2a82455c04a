package rx;

import io.reactivex.rxjava3.disposables.Disposable;

public final class DisposeUtils {
  /** Disposes d; a null d is skipped. */
  public static void dispose(Disposable d) {
    if (d != null) {
      d.dispose();
    }
  }
}
