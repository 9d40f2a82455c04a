/*
 * Binds the splash fragment layout, whose FrameLayout root holds an inner LinearLayout and a
 * sponsor message TextView. inflate may add the new tree to a parent before bind looks up both
 * children by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;

/**
 * Binding class for R.layout.fragment_splash.
 */
public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView sponsorMessage;

  private FragmentSplashBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout linearLayout,
      @NonNull TextView sponsorMessage) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.sponsorMessage = sponsorMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent only for its layout params; when attachToParent is true,
    // parent must not be null.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // linearLayout is searched first, so when both are missing the error names it and
      // sponsorMessage is never looked up.
      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.sponsorMessage;
      TextView sponsorMessage = ViewBindings.findChildViewById(rootView, id);
      if (sponsorMessage == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or this cast throws ClassCastException.
      return new FragmentSplashBinding((FrameLayout) rootView, linearLayout, sponsorMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
