/*
 * Holds typed references to the four child views of a banner layout whose root is a FrameLayout.
 * bind looks up the children by id in a fixed order and stops at the first one it cannot find,
 * throwing an exception that gives that id's resource name. When all four are present, it stores
 * them with the cast root in final fields. Callers must pass a view already inflated from the
 * matching layout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButton;

public final class BannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final RelativeLayout bannerRoot;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView titleView;

  private BannerBinding(@NonNull FrameLayout root, @NonNull RelativeLayout bannerRoot,
      @NonNull MaterialButton actionButton, @NonNull TextView subtitleView,
      @NonNull TextView titleView) {
    this.root = root;
    this.bannerRoot = bannerRoot;
    this.actionButton = actionButton;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static BannerBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the missing view; e.g. if
    // bannerRoot and btnAction are found but tvSubtitle is not, the message names tvSubtitle and
    // tvTitle is never searched.
    int id;
    missingId: {
      id = R.id.bannerRoot;
      RelativeLayout bannerRoot = ViewBindings.findChildViewById(rootView, id);
      if (bannerRoot == null) {
        break missingId;
      }

      id = R.id.btnAction;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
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

      // The cast throws ClassCastException if rootView is not a FrameLayout, even when all four
      // children were found.
      return new BannerBinding((FrameLayout) rootView, bannerRoot, actionButton, subtitleView,
          titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
