/*
 * Wraps the about header row's root LinearLayout together with its app name and version TextViews,
 * which bind finds by id in that order.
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
 * Binding class for R.layout.flex_item_about_header.
 */
public final class AppInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView appName;

  @NonNull
  public final TextView appVersion;

  private AppInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView appName,
      @NonNull TextView appVersion) {
    this.rootView = rootView;
    this.appName = appName;
    this.appVersion = appVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that view, so the NullPointerException
    // names it; appVersion is not searched when appName is missing.
    missingId: {
      id = R.id.appName;
      TextView appName = ViewBindings.findChildViewById(rootView, id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.appVersion;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      // Reached only when both children exist; a root of another type throws ClassCastException
      // here.
      return new AppInfoBinding((LinearLayout) rootView, appName, appVersion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
