/*
 * Binds a layout whose root is a single MaterialButton, inflating it from its own layout or
 * wrapping an existing view; there are no children to look up.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButton;

public final class TabButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialButton root;

  private TabButtonBinding(@NonNull MaterialButton root) {
    this.root = root;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return root;
  }

  @NonNull
  public static TabButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_material_button_tab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabButtonBinding bind(@NonNull View rootView) {
    // The explicit check gives a clear NullPointerException for a null argument despite the
    // annotation, which is not enforced at runtime; a non-null view of another type fails at the
    // cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new TabButtonBinding((MaterialButton) rootView);
  }
}
