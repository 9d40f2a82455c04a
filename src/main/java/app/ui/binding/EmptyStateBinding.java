/*
 * Binds an empty-state layout whose linear layout root holds one message text view, which bind
 * requires before returning.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;

public final class EmptyStateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvEmptyState;

  private EmptyStateBinding(@NonNull LinearLayout rootView, @NonNull TextView tvEmptyState) {
    this.rootView = rootView;
    this.tvEmptyState = tvEmptyState;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvEmptyState;
      // If a view with this id exists but is not a TextView, the assignment throws
      // ClassCastException rather than reaching the missing-id path.
      TextView tvEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyState == null) {
        break missingId;
      }

      return new EmptyStateBinding((LinearLayout) rootView, tvEmptyState);
    }
    // The message names the resource as package:id/tvEmptyState, so the failure can be matched to
    // its id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
