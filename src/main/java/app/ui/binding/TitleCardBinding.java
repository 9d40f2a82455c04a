/*
 * Wraps a MaterialCardView root and its single title text view, throwing a NullPointerException
 * with the title's resource name when bind cannot find it.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.card.MaterialCardView;

public final class TitleCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final TextView titleView;

  private TitleCardBinding(@NonNull MaterialCardView root, @NonNull TextView titleView) {
    this.root = root;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static TitleCardBinding bind(@NonNull View rootView) {
    // The labeled block holds only one lookup, so a break always reports tvTitle.
    int id;
    missingId: {
      id = R.id.tvTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it must be a MaterialCardView.
      return new TitleCardBinding((MaterialCardView) rootView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
