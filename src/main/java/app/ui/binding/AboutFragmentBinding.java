/*
 * Wraps the about screen's view tree: a linear layout root, a nested loading overlay binding and a
 * recycler view. Callers either call inflate, which hands the new root to bind, or call bind on an
 * existing root. bind resolves each required child by id and either returns a complete instance or
 * throws, naming the first child it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;

/**
 * Binding class for R.layout.fragment_about.
 */
public final class AboutFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LoadingOverlayBinding loadingOverlay;

  @NonNull
  public final RecyclerView recyclerView;

  private AboutFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull LoadingOverlayBinding loadingOverlay, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.loadingOverlay = loadingOverlay;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent but not attaching here still lets the parent supply layout
    // parameters. Passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the id being looked up, so the throw below reports that exact id whether the
    // block is left by break or by the failed overlay check.
    missingId: {
      id = R.id.loadingOverlay;
      View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (loadingOverlay != null) {
        // The overlay's own bind runs before the recycler view lookup, so any exception it raises
        // comes before that check.
        LoadingOverlayBinding loadingOverlayBinding = LoadingOverlayBinding.bind(loadingOverlay);

        id = R.id.recyclerView;
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
          break missingId;
        }

        return new AboutFragmentBinding((LinearLayout) rootView, loadingOverlayBinding, recyclerView);
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
