/*
 * Binds the fragment_my_stuff view tree to typed fields for its loading overlay and RecyclerView.
 * inflate creates the tree and passes it to bind. bind resolves both children in order and returns
 * an immutable holder, or throws naming the first missing ID.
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

/** ViewBinding for layout/fragment_my_stuff.xml. */
public final class MyStuffBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LoadingOverlayBinding loadingOverlay;
    @NonNull
    public final RecyclerView recyclerView;

    private MyStuffBinding(@NonNull LinearLayout root,
            @NonNull LoadingOverlayBinding loadingOverlay,
            @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.loadingOverlay = loadingOverlay;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static MyStuffBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // With attachToRoot false, the parent only shapes the layout params. Adding to the parent
        // is done by hand below and requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_my_stuff, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyStuffBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.loadingOverlay;
            View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (loadingOverlay == null) {
                break missingId;
            }
            // The overlay's own binding is built before the list is looked up, so a fault in the
            // overlay surfaces first.
            LoadingOverlayBinding loadingOverlayBinding = LoadingOverlayBinding.bind(loadingOverlay);

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new MyStuffBinding((LinearLayout) rootView, loadingOverlayBinding, recyclerView);
        }
        // id still holds the ID whose lookup returned null. getResourceName converts it into a
        // package:type/entry name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
