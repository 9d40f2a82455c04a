/*
 * Binds a FrameLayout root that holds a card and a title text view. bind finds the card first and
 * then the title, and throws a NullPointerException naming the first id it could not find.
 * Otherwise it returns an instance whose fields are final.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.card.MaterialCardView;

public final class CalendarCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final MaterialCardView calendarCard;

  @NonNull
  public final TextView titleView;

  private CalendarCardBinding(@NonNull FrameLayout root, @NonNull MaterialCardView calendarCard,
      @NonNull TextView titleView) {
    this.root = root;
    this.calendarCard = calendarCard;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static CalendarCardBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the code after the labeled block can report which one
    // failed.
    int id;
    missingId: {
      id = R.id.calendarViewCard;
      MaterialCardView calendarCard = ViewBindings.findChildViewById(rootView, id);
      if (calendarCard == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Only reached when both lookups succeed; the root itself is cast, not searched.
      return new CalendarCardBinding((FrameLayout) rootView, calendarCard, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
