/*
 * Binds one daf page view layout: a root LinearLayout with an actions row, a credit TextView, a
 * daf card, a DafWidget, and next and previous buttons. inflate creates the tree against an
 * optional parent, adds it when asked, and calls bind. bind finds the six children by id in
 * alphabetical order and returns a binding only when all of them are present.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.widgets.DafWidget;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** ViewBinding for layout/page_view_daf.xml. */
public final class PageViewDafBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final TextView credit;

  @NonNull
  public final MaterialCardView dafCard;

  @NonNull
  public final DafWidget dafWidget;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final MaterialButton prevButton;

  private PageViewDafBinding(@NonNull LinearLayout root, @NonNull LinearLayout actions,
      @NonNull TextView credit, @NonNull MaterialCardView dafCard, @NonNull DafWidget dafWidget,
      @NonNull MaterialButton nextButton, @NonNull MaterialButton prevButton) {
    this.root = root;
    this.actions = actions;
    this.credit = credit;
    this.dafCard = dafCard;
    this.dafWidget = dafWidget;
    this.nextButton = nextButton;
    this.prevButton = prevButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static PageViewDafBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only; when attachToParent is true it must be non-null, and the
    // same root is bound in both cases.
    View root = inflater.inflate(R.layout.page_view_daf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageViewDafBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first sets id, so a break leaves id at the view that was missing; for example,
    // if only prevButton is absent, the other five are found and the message names prevButton.
    missingId: {
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.credit;
      TextView credit = ViewBindings.findChildViewById(rootView, id);
      if (credit == null) {
        break missingId;
      }

      id = R.id.dafCard;
      MaterialCardView dafCard = ViewBindings.findChildViewById(rootView, id);
      if (dafCard == null) {
        break missingId;
      }

      id = R.id.dafWidget;
      DafWidget dafWidget = ViewBindings.findChildViewById(rootView, id);
      if (dafWidget == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.prevButton;
      MaterialButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      // Only this path returns; the root cast throws ClassCastException if the root is not a
      // LinearLayout.
      return new PageViewDafBinding((LinearLayout) rootView, actions, credit, dafCard, dafWidget,
          nextButton, prevButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
