/*
 * Binds the about list row layout: a root LinearLayout plus a card view, chevron, spacer and
 * title. bind searches the four ids in that fixed order, stops at the first one absent, and
 * reports its resource name in a NullPointerException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;

/**
 * Binding class for R.layout.flex_item_about.
 */
public final class ChevronItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final View cardView;

  @NonNull
  public final View chevron;

  @NonNull
  public final View spacer;

  @NonNull
  public final TextView title;

  private ChevronItemBinding(@NonNull LinearLayout rootView, @NonNull View cardView,
      @NonNull View chevron, @NonNull View spacer, @NonNull TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.chevron = chevron;
    this.spacer = spacer;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChevronItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // cardView, chevron and spacer are kept as plain View, so a widget of any type with these
      // ids binds; only title must be a TextView.
      id = R.id.cardView;
      View cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.chevron;
      View chevron = ViewBindings.findChildViewById(rootView, id);
      if (chevron == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ChevronItemBinding((LinearLayout) rootView, cardView, chevron, spacer, title);
    }
    // getResourceName turns the failing id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
