/*
 * Collects the two image buttons and two text views of a controls layout rooted in a
 * ConstraintLayout. bind searches for them in the order more, play, subtitle, title. The first
 * absent one aborts the search and its resource name goes into a NullPointerException message, so
 * later views are never looked up. With all four found it returns an instance over the cast root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;

public final class ControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  private ControlsBinding(@NonNull ConstraintLayout root, @NonNull ImageButton moreButton,
      @NonNull ImageButton playButton, @NonNull TextView subtitleView,
      @NonNull TextView titleView) {
    this.root = root;
    this.moreButton = moreButton;
    this.playButton = playButton;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ControlsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and reaches
    // getResourceName.
    int id;
    missingId: {
      id = R.id.btnMore;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new ControlsBinding((ConstraintLayout) rootView, moreButton, playButton, subtitleView,
          titleView);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, e.g. a
    // missing play button is reported by its btnPlay name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
