/*
 * Wraps a root view that must itself be a DafCalendar, with no child lookups; bind rejects null
 * with a NullPointerException naming rootView and otherwise casts, so a view of another type fails
 * with ClassCastException.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dradavan.app.widgets.DafCalendar;

public final class CalendarBinding implements ViewBinding {
  @NonNull
  private final DafCalendar root;

  private CalendarBinding(@NonNull DafCalendar root) {
    this.root = root;
  }

  @Override
  @NonNull
  public DafCalendar getRoot() {
    return root;
  }

  @NonNull
  public static CalendarBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new CalendarBinding((DafCalendar) rootView);
  }
}
