/*
 * Binds a layout of two nested material cards and a resizing title text under a linear layout
 * root. bind looks up the inner card, the outer card and the title, in that order. It builds the
 * instance only when all three are found; otherwise it throws with the missing id's resource name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.card.MaterialCardView;
import com.rustybrick.widget.AutoResizeTextView;

public final class NestedCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardViewInner;

  @NonNull
  public final MaterialCardView cardViewOuter;

  /**
   * Typed as the resizing text view, so the view inflated under this id must be that class or a
   * subclass, or the lookup in bind throws ClassCastException.
   */
  @NonNull
  public final AutoResizeTextView tvTitle;

  private NestedCardBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardViewInner, @NonNull MaterialCardView cardViewOuter,
      @NonNull AutoResizeTextView tvTitle) {
    this.rootView = rootView;
    this.cardViewInner = cardViewInner;
    this.cardViewOuter = cardViewOuter;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NestedCardBinding bind(@NonNull View rootView) {
    int id;
    // cardViewInner is checked before cardViewOuter, so when both cards are absent the message
    // names cardViewInner.
    missingId: {
      id = R.id.cardViewInner;
      MaterialCardView cardViewInner = ViewBindings.findChildViewById(rootView, id);
      if (cardViewInner == null) {
        break missingId;
      }

      id = R.id.cardViewOuter;
      MaterialCardView cardViewOuter = ViewBindings.findChildViewById(rootView, id);
      if (cardViewOuter == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      AutoResizeTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new NestedCardBinding((LinearLayout) rootView, cardViewInner, cardViewOuter, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
