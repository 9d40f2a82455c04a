/*
 * Binds the calendar fragment layout: a root RelativeLayout, a RecyclerView, and an included
 * loading overlay that gets its own nested LoadingOverlayBinding. inflate creates the view tree,
 * optionally adds it to the parent, and then calls bind. bind fails with a NullPointerException
 * naming the first required view it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;

/** ViewBinding for layout/fragment_calendar.xml. */
public final class FragmentCalendarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final LoadingOverlayBinding loadingOverlay;
    @NonNull
    public final RecyclerView recyclerView;

    private FragmentCalendarBinding(@NonNull RelativeLayout root,
            @NonNull LoadingOverlayBinding loadingOverlay,
            @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.loadingOverlay = loadingOverlay;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentCalendarBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // The parent is passed only to build the root's layout params. Attaching happens below, so
        // the binding is made from the same root either way; parent must be non-null when
        // attachToRoot is true.
        View root = inflater.inflate(R.layout.fragment_calendar, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCalendarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.loadingOverlay;
            View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (loadingOverlay == null) {
                break missingId;
            }
            // The overlay's own child check runs before recyclerView is searched, so a missing
            // progressBar is reported even when recyclerView is also absent.
            LoadingOverlayBinding loadingOverlayBinding = LoadingOverlayBinding.bind(loadingOverlay);

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            return new FragmentCalendarBinding((RelativeLayout) rootView, loadingOverlayBinding, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
