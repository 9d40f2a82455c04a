/*
 * Binds the six child views of an episode card whose root is a MaterialCardView: two material
 * buttons for completion and play, an overflow image button, a runtime chip and two text views.
 * bind looks them up one at a time in a fixed order, each lookup overwriting id first, and breaks
 * out of the labeled block at the first null. The code after the block turns that id into a
 * resource name and throws, so a caller gets either a fully populated binding or an exception
 * naming exactly one missing view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;

public final class EpisodeCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final MaterialButton markCompleteButton;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final MaterialButton playButton;

  @NonNull
  public final Chip runtimeChip;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  private EpisodeCardBinding(@NonNull MaterialCardView root,
      @NonNull MaterialButton markCompleteButton, @NonNull ImageButton moreButton,
      @NonNull MaterialButton playButton, @NonNull Chip runtimeChip,
      @NonNull TextView subtitleView, @NonNull TextView titleView) {
    this.root = root;
    this.markCompleteButton = markCompleteButton;
    this.moreButton = moreButton;
    this.playButton = playButton;
    this.runtimeChip = runtimeChip;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static EpisodeCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnMarkComplete;
      MaterialButton markCompleteButton = ViewBindings.findChildViewById(rootView, id);
      if (markCompleteButton == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      // btnPlay is typed MaterialButton here, so the layout for this card must declare it as one;
      // a view of another class with that id would fail the assignment at runtime.
      MaterialButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.chipRuntime;
      Chip runtimeChip = ViewBindings.findChildViewById(rootView, id);
      if (runtimeChip == null) {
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

      // The root is cast, not looked up, so a rootView that is not a MaterialCardView throws
      // ClassCastException here after all six lookups succeed.
      return new EpisodeCardBinding((MaterialCardView) rootView, markCompleteButton, moreButton,
          playButton, runtimeChip, subtitleView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
