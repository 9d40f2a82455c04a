/*
 * Binds a minutes picker: a linear layout root holding a seek bar, two text views, a carousel card
 * and a button. bind resolves the five children in a fixed order and stops at the first one that
 * is missing. Only when all are found does it call the private constructor, so every public field
 * is non-null once an instance exists.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class MinutesPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSurpriseMe;

  @NonNull
  public final MaterialCardView cardViewCarousel;

  /**
   * A platform SeekBar, unlike the material Slider that the player controls bind under the same
   * seekbar id.
   */
  @NonNull
  public final SeekBar seekbar;

  @NonNull
  public final TextView tvMinutes;

  @NonNull
  public final TextView tvNumMinutes;

  private MinutesPickerBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSurpriseMe, @NonNull MaterialCardView cardViewCarousel,
      @NonNull SeekBar seekbar, @NonNull TextView tvMinutes, @NonNull TextView tvNumMinutes) {
    this.rootView = rootView;
    this.btnSurpriseMe = btnSurpriseMe;
    this.cardViewCarousel = cardViewCarousel;
    this.seekbar = seekbar;
    this.tvMinutes = tvMinutes;
    this.tvNumMinutes = tvNumMinutes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MinutesPickerBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out with id still set to that view. If seekbar and tvMinutes are
    // both missing, only seekbar is reported, because checking stops there.
    missingId: {
      id = R.id.btnSurpriseMe;
      MaterialButton btnSurpriseMe = ViewBindings.findChildViewById(rootView, id);
      if (btnSurpriseMe == null) {
        break missingId;
      }

      id = R.id.cardViewCarousel;
      MaterialCardView cardViewCarousel = ViewBindings.findChildViewById(rootView, id);
      if (cardViewCarousel == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      id = R.id.tvMinutes;
      TextView tvMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvMinutes == null) {
        break missingId;
      }

      id = R.id.tvNumMinutes;
      TextView tvNumMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tvNumMinutes == null) {
        break missingId;
      }

      // Arguments follow the lookup order. The root cast assumes the layout's top element is a
      // LinearLayout.
      return new MinutesPickerBinding((LinearLayout) rootView, btnSurpriseMe, cardViewCarousel,
          seekbar, tvMinutes, tvNumMinutes);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
