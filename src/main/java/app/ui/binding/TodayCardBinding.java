/*
 * Binds a card layout whose linear layout root holds four material buttons, two material cards, a
 * chip, and a linear progress indicator with start and end labels. It also holds two linear layout
 * rows, several text views including a resizing one, a plain clickable View and an RxAwareView.
 * bind resolves all eighteen children in a fixed order and throws on the first one that is
 * missing, so a constructed instance has every field set. The private constructor keeps bind as
 * the only path.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.rustybrick.widget.AutoResizeTextView;
import com.rustybrick.widget.RxAwareView;

public final class TodayCardBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout. bind casts the incoming root to this type, so a
   * differently typed top element throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnDownload;

  @NonNull
  public final MaterialButton btnFave;

  @NonNull
  public final MaterialButton btnMarkComplete;

  @NonNull
  public final MaterialButton btnPlay;

  @NonNull
  public final MaterialCardView cardViewCarousel;

  @NonNull
  public final Chip chipToday;

  /**
   * Typed only as View, so any widget class under clickableArea satisfies bind; only its presence
   * is checked.
   */
  @NonNull
  public final View clickableArea;

  @NonNull
  public final MaterialCardView dateCard;

  @NonNull
  public final LinearLayout layActions;

  @NonNull
  public final LinearLayout layTitle;

  /**
   * A material LinearProgressIndicator, distinct from the slider and seek bar that other bindings
   * hold. tvProgressStart and tvProgressEnd are bound as separate text views beside it.
   */
  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final RxAwareView rxAwareView;

  /**
   * tv1 is the resizing text class while tv2 is a plain TextView, so the two ids are not
   * interchangeable in the layout.
   */
  @NonNull
  public final AutoResizeTextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDayOfWeek;

  @NonNull
  public final TextView tvProgressEnd;

  @NonNull
  public final TextView tvProgressStart;

  private TodayCardBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnDownload,
      @NonNull MaterialButton btnFave, @NonNull MaterialButton btnMarkComplete,
      @NonNull MaterialButton btnPlay, @NonNull MaterialCardView cardViewCarousel,
      @NonNull Chip chipToday, @NonNull View clickableArea, @NonNull MaterialCardView dateCard,
      @NonNull LinearLayout layActions, @NonNull LinearLayout layTitle,
      @NonNull LinearProgressIndicator progress, @NonNull RxAwareView rxAwareView,
      @NonNull AutoResizeTextView tv1, @NonNull TextView tv2, @NonNull TextView tvDate,
      @NonNull TextView tvDayOfWeek, @NonNull TextView tvProgressEnd,
      @NonNull TextView tvProgressStart) {
    this.rootView = rootView;
    this.btnDownload = btnDownload;
    this.btnFave = btnFave;
    this.btnMarkComplete = btnMarkComplete;
    this.btnPlay = btnPlay;
    this.cardViewCarousel = cardViewCarousel;
    this.chipToday = chipToday;
    this.clickableArea = clickableArea;
    this.dateCard = dateCard;
    this.layActions = layActions;
    this.layTitle = layTitle;
    this.progress = progress;
    this.rxAwareView = rxAwareView;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tvDate = tvDate;
    this.tvDayOfWeek = tvDayOfWeek;
    this.tvProgressEnd = tvProgressEnd;
    this.tvProgressStart = tvProgressStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodayCardBinding bind(@NonNull View rootView) {
    // The last id assigned before a break is the one reported. If btnMarkComplete and tvDate are
    // both absent, the message names btnMarkComplete, since checking stops at the first null.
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

      id = R.id.btnMarkComplete;
      MaterialButton btnMarkComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnMarkComplete == null) {
        break missingId;
      }

      // Cast to MaterialButton, whereas the player controls bind btnPlay as an ImageButton; each
      // layout must match its own binding's type.
      id = R.id.btnPlay;
      MaterialButton btnPlay = ViewBindings.findChildViewById(rootView, id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.cardViewCarousel;
      MaterialCardView cardViewCarousel = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCarousel == null) {
        break missingId;
      }

      id = R.id.chipToday;
      Chip chipToday = ViewBindings.findChildViewById(rootView, id);
      if (chipToday == null) {
        break missingId;
      }

      id = R.id.clickableArea;
      View clickableArea = ViewBindings.findChildViewById(rootView, id);
      if (clickableArea == null) {
        break missingId;
      }

      id = R.id.dateCard;
      MaterialCardView dateCard = ViewBindings.findChildViewById(rootView, id);
      if (dateCard == null) {
        break missingId;
      }

      id = R.id.layActions;
      LinearLayout layActions = ViewBindings.findChildViewById(rootView, id);
      if (layActions == null) {
        break missingId;
      }

      id = R.id.layTitle;
      LinearLayout layTitle = ViewBindings.findChildViewById(rootView, id);
      if (layTitle == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Declared with its own class, so the layout must place an RxAwareView or a subclass under
      // rxAwareView. A view of another type here throws ClassCastException.
      id = R.id.rxAwareView;
      RxAwareView rxAwareView = ViewBindings.findChildViewById(rootView, id);
      if (rxAwareView == null) {
        break missingId;
      }

      id = R.id.tv1;
      AutoResizeTextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDayOfWeek;
      TextView tvDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (tvDayOfWeek == null) {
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

      // Constructor arguments are listed in the same alphabetical order as the lookups. Several
      // share the MaterialButton or TextView type, so a swapped pair would compile yet wire the
      // wrong view.
      return new TodayCardBinding((LinearLayout) rootView, btnDownload, btnFave, btnMarkComplete,
          btnPlay, cardViewCarousel, chipToday, clickableArea, dateCard, layActions, layTitle,
          progress, rxAwareView, tv1, tv2, tvDate, tvDayOfWeek, tvProgressEnd, tvProgressStart);
    }
    // Reached only through a break. The message carries the full resource name, for example
    // package:id/tvDayOfWeek when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
