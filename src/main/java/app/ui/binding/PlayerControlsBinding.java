/*
 * Collects the playback controls of a card-rooted player panel: image buttons, material action
 * buttons, a slider with start and end progress labels, title and subtitle texts, an error text, a
 * flex container and an action row. bind walks nineteen ids in a fixed order, stops at the first
 * missing child and throws with that id's resource name. Only when all are present does it hand
 * them to the private constructor, so callers can use any field without a null check. The root
 * itself must be a MaterialCardView.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

public final class PlayerControlsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the card type rather than a plain
   * View.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton btnDownload;

  @NonNull
  public final MaterialButton btnFave;

  /**
   * btnFfwd, btnMore, btnNext, btnPlay, btnPrev and btnRewind are plain ImageButtons, while the
   * other five buttons are MaterialButtons. bind casts each lookup to these exact types.
   */
  @NonNull
  public final ImageButton btnFfwd;

  @NonNull
  public final MaterialButton btnInfo;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final ImageButton btnPlay;

  @NonNull
  public final ImageButton btnPrev;

  @NonNull
  public final ImageButton btnRewind;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final MaterialButton btnSpeed;

  /**
   * Declared as a FlexboxLayout, so bind needs a flexbox under this id, not a material chip group.
   */
  @NonNull
  public final FlexboxLayout chipGroup;

  @NonNull
  public final LinearLayout layActions;

  /**
   * A material Slider, whose float value range differs from the integer SeekBar that the minutes
   * picker binds under the same id.
   */
  @NonNull
  public final Slider seekbar;

  @NonNull
  public final TextView tvPlaybackError;

  @NonNull
  public final TextView tvProgressEnd;

  @NonNull
  public final TextView tvProgressStart;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private PlayerControlsBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialButton btnDownload, @NonNull MaterialButton btnFave,
      @NonNull ImageButton btnFfwd, @NonNull MaterialButton btnInfo, @NonNull ImageButton btnMore,
      @NonNull ImageButton btnNext, @NonNull ImageButton btnPlay, @NonNull ImageButton btnPrev,
      @NonNull ImageButton btnRewind, @NonNull MaterialButton btnShare,
      @NonNull MaterialButton btnSpeed, @NonNull FlexboxLayout chipGroup,
      @NonNull LinearLayout layActions, @NonNull Slider seekbar, @NonNull TextView tvPlaybackError,
      @NonNull TextView tvProgressEnd, @NonNull TextView tvProgressStart,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnFave = btnFave;
    this.btnFfwd = btnFfwd;
    this.btnInfo = btnInfo;
    this.btnMore = btnMore;
    this.btnNext = btnNext;
    this.btnPlay = btnPlay;
    this.btnPrev = btnPrev;
    this.btnRewind = btnRewind;
    this.btnShare = btnShare;
    this.btnSpeed = btnSpeed;
    this.chipGroup = chipGroup;
    this.layActions = layActions;
    this.seekbar = seekbar;
    this.tvPlaybackError = tvPlaybackError;
    this.tvProgressEnd = tvProgressEnd;
    this.tvProgressStart = tvProgressStart;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerControlsBinding bind(@NonNull View rootView) {
    // id always names the view whose lookup is running, so the throw after the block reports the
    // first absent one. With btnFfwd and tvTitle both missing, the message names btnFfwd.
    int id;
    missingId: {
      id = R.id.btnDownload;
      MaterialButton btnDownload = ViewBindings.findChildViewById(rootView, id);
      if (btnDownload == null) {
        break missingId;
      }

      id = R.id.btnFave;
      MaterialButton btnFave = ViewBindings.findChildViewById(rootView, id);
      if (btnFave == null) {
        break missingId;
      }

      id = R.id.btnFfwd;
      ImageButton btnFfwd = ViewBindings.findChildViewById(rootView, id);
      if (btnFfwd == null) {
        break missingId;
      }

      id = R.id.btnInfo;
      MaterialButton btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = R.id.btnMore;
      ImageButton btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.btnNext;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // btnPlay is cast to ImageButton here, while the today card binds the same id as a
      // MaterialButton, so each layout must use the class its own binding expects.
      id = R.id.btnPlay;
      ImageButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btnPrev;
      ImageButton btnPrev = ViewBindings.findChildViewById(rootView, id);
      if (btnPrev == null) {
        break missingId;
      }

      id = R.id.btnRewind;
      ImageButton btnRewind = ViewBindings.findChildViewById(rootView, id);
      if (btnRewind == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnSpeed;
      MaterialButton btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      FlexboxLayout chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.layActions;
      LinearLayout layActions = ViewBindings.findChildViewById(rootView, id);
      if (layActions == null) {
        break missingId;
      }

      // The found view must be a Slider; a platform SeekBar under this id would throw
      // ClassCastException at this assignment.
      id = R.id.seekbar;
      Slider seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tvPlaybackError;
      TextView tvPlaybackError = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaybackError == null) {
        break missingId;
      }

      id = R.id.tvProgressEnd;
      TextView tvProgressEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressEnd == null) {
        break missingId;
      }

      id = R.id.tvProgressStart;
      TextView tvProgressStart = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressStart == null) {
        break missingId;
      }

      id = R.id.tvSubtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Arguments are passed in alphabetical id order, matching the constructor's parameter list
      // one for one. The order matters because several parameters share a type, so a swapped pair
      // would still compile but wire the wrong view.
      return new PlayerControlsBinding((MaterialCardView) rootView, btnDownload, btnFave, btnFfwd,
          btnInfo, btnMore, btnNext, btnPlay, btnPrev, btnRewind, btnShare, btnSpeed, chipGroup,
          layActions, seekbar, tvPlaybackError, tvProgressEnd, tvProgressStart, tvSubtitle,
          tvTitle);
    }
    // getResourceName gives the package-qualified form, such as package:id/btnSpeed, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
