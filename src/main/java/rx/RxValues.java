package rx;

import app.util.OptionalCompat;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

public final class RxValues {
  /** The subject's current value unwrapped, or null when it has none or holds an empty one. */
  public static <T> T currentValue(BehaviorSubject<OptionalCompat<T>> subject) {
    OptionalCompat<T> value = subject.getValue();
    return value == null ? null : value.orElseNull();
  }
}
