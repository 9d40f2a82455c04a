/*
 * Binds the ten child views of a tooltip layout whose root is a LinearLayout: an action button, a
 * card with its own recycler view and title, an arrow image, a main recycler view and title, a
 * relative layout, and two plain views for next and previous touch areas. bind searches for them
 * in a fixed order, sets id before each search and breaks out of the labeled block as soon as one
 * is missing. The code after the block resolves that id to a resource name and throws, so callers
 * receive either a binding with every field non-null or an exception. Only the root goes through
 * getRoot; the rest are public final fields.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class TooltipBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final RecyclerView extraRecyclerView;

  @NonNull
  public final MaterialCardView extraCardView;

  @NonNull
  public final ImageView tooltipArrow;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final RelativeLayout tooltipLayout;

  @NonNull
  public final View nextTouchArea;

  @NonNull
  public final View previousTouchArea;

  @NonNull
  public final TextView extraTitleView;

  @NonNull
  public final TextView titleView;

  private TooltipBinding(@NonNull LinearLayout root, @NonNull MaterialButton actionButton,
      @NonNull RecyclerView extraRecyclerView, @NonNull MaterialCardView extraCardView,
      @NonNull ImageView tooltipArrow, @NonNull RecyclerView recyclerView,
      @NonNull RelativeLayout tooltipLayout, @NonNull View nextTouchArea,
      @NonNull View previousTouchArea, @NonNull TextView extraTitleView,
      @NonNull TextView titleView) {
    this.root = root;
    this.actionButton = actionButton;
    this.extraRecyclerView = extraRecyclerView;
    this.extraCardView = extraCardView;
    this.tooltipArrow = tooltipArrow;
    this.recyclerView = recyclerView;
    this.tooltipLayout = tooltipLayout;
    this.nextTouchArea = nextTouchArea;
    this.previousTouchArea = previousTouchArea;
    this.extraTitleView = extraTitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TooltipBinding bind(@NonNull View rootView) {
    // id carries the failing lookup out of the block, e.g. a layout lacking touchAreaNext throws
    // with that name, and touchAreaPrevious, tvExtraTitle and tvTitle are never searched.
    int id;
    missingId: {
      id = R.id.btnAction;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.extraCardRecyclerView;
      // The two RecyclerView fields come from different ids, extraCardRecyclerView here and
      // recyclerView later, so they are distinct views and must not be swapped.
      RecyclerView extraRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (extraRecyclerView == null) {
        break missingId;
      }

      id = R.id.extraCardView;
      MaterialCardView extraCardView = ViewBindings.findChildViewById(rootView, id);
      if (extraCardView == null) {
        break missingId;
      }

      id = R.id.ivTooltipArrow;
      ImageView tooltipArrow = ViewBindings.findChildViewById(rootView, id);
      if (tooltipArrow == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tooltopRelativeLayout;
      RelativeLayout tooltipLayout = ViewBindings.findChildViewById(rootView, id);
      if (tooltipLayout == null) {
        break missingId;
      }

      id = R.id.touchAreaNext;
      // The touch areas are typed as plain View, so any widget with these ids satisfies the
      // lookup.
      View nextTouchArea = ViewBindings.findChildViewById(rootView, id);
      if (nextTouchArea == null) {
        break missingId;
      }

      id = R.id.touchAreaPrevious;
      View previousTouchArea = ViewBindings.findChildViewById(rootView, id);
      if (previousTouchArea == null) {
        break missingId;
      }

      id = R.id.tvExtraTitle;
      TextView extraTitleView = ViewBindings.findChildViewById(rootView, id);
      if (extraTitleView == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      // Argument order must follow the constructor's parameter list; several arguments share a
      // type, so a swap among them would still compile.
      return new TooltipBinding((LinearLayout) rootView, actionButton, extraRecyclerView,
          extraCardView, tooltipArrow, recyclerView, tooltipLayout, nextTouchArea,
          previousTouchArea, extraTitleView, titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
