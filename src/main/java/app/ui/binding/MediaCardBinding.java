/*
 * Binds the nine child views of a media card rooted in a MaterialCardView: four material buttons,
 * a flexbox chip container, a runtime chip, an RxAwareView and two text views. bind walks the ids
 * in a fixed order, recording each in id before its lookup, and leaves the labeled block at the
 * first view that is not found. Past the block the recorded id is turned into a resource name for
 * a NullPointerException, so no partly filled binding is ever returned. All fields are final and
 * set once in the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.rustybrick.widget.RxAwareView;

public final class MediaCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView root;

  @NonNull
  public final MaterialButton downloadButton;

  @NonNull
  public final MaterialButton favoriteButton;

  @NonNull
  public final MaterialButton markCompleteButton;

  @NonNull
  public final MaterialButton playButton;

  @NonNull
  public final FlexboxLayout chipGroup;

  @NonNull
  public final Chip runtimeChip;

  @NonNull
  public final RxAwareView rxAwareView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  private MediaCardBinding(@NonNull MaterialCardView root, @NonNull MaterialButton downloadButton,
      @NonNull MaterialButton favoriteButton, @NonNull MaterialButton markCompleteButton,
      @NonNull MaterialButton playButton, @NonNull FlexboxLayout chipGroup,
      @NonNull Chip runtimeChip, @NonNull RxAwareView rxAwareView, @NonNull TextView subtitleView,
      @NonNull TextView titleView) {
    this.root = root;
    this.downloadButton = downloadButton;
    this.favoriteButton = favoriteButton;
    this.markCompleteButton = markCompleteButton;
    this.playButton = playButton;
    this.chipGroup = chipGroup;
    this.runtimeChip = runtimeChip;
    this.rxAwareView = rxAwareView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return root;
  }

  @NonNull
  public static MediaCardBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; because every break happens right after an
    // assignment, it always names the absent view, e.g. a card with all buttons but no chipGroup
    // reports chipGroup and never looks for chipRuntime.
    int id;
    missingId: {
      // The lookups are independent, so their order only decides which id is reported when more
      // than one view is missing.
      id = R.id.btnDownload;
      MaterialButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.btnFave;
      MaterialButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.btnMarkComplete;
      MaterialButton markCompleteButton = ViewBindings.findChildViewById(rootView, id);
      if (markCompleteButton == null) {
        break missingId;
      }

      id = R.id.btnPlay;
      MaterialButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      FlexboxLayout chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chipRuntime;
      Chip runtimeChip = ViewBindings.findChildViewById(rootView, id);
      if (runtimeChip == null) {
        break missingId;
      }

      id = R.id.rxAwareView;
      RxAwareView rxAwareView = ViewBindings.findChildViewById(rootView, id);
      if (rxAwareView == null) {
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

      // Reached only when all nine lookups returned non-null views; the cast of the root is the
      // last check and throws ClassCastException for another root type.
      return new MediaCardBinding((MaterialCardView) rootView, downloadButton, favoriteButton,
          markCompleteButton, playButton, chipGroup, runtimeChip, rxAwareView, subtitleView,
          titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
