/*
 * Binds the fragment_cat_list view tree to typed fields for its loading overlay, list and
 * empty-state text. inflate builds the tree and passes it to bind. bind can also be called on a
 * tree that already exists. bind either returns an immutable holder or throws a
 * NullPointerException naming the first required ID it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;

/** ViewBinding for layout/fragment_cat_list.xml. */
public final class CatListBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final LoadingOverlayBinding loadingOverlay;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView emptyStateView;

    private CatListBinding(@NonNull RelativeLayout root,
            @NonNull LoadingOverlayBinding loadingOverlay,
            @NonNull RecyclerView recyclerView,
            @NonNull TextView emptyStateView) {
        this.root = root;
        this.loadingOverlay = loadingOverlay;
        this.recyclerView = recyclerView;
        this.emptyStateView = emptyStateView;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static CatListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // Giving the inflater the parent with attachToRoot false lets it build layout params from
        // that parent without adding the view. The add happens separately, so bind always gets the
        // layout's own root. parent must be non-null whenever attachToRoot is true.
        View root = inflater.inflate(R.layout.fragment_cat_list, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CatListBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup, so a break leaves it holding the ID that failed.
        // For example, a missing list leaves id equal to R.id.recyclerView.
        missingId: {
            id = R.id.loadingOverlay;
            View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (loadingOverlay == null) {
                break missingId;
            }
            LoadingOverlayBinding loadingOverlayBinding = LoadingOverlayBinding.bind(loadingOverlay);

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.tvEmptyState;
            TextView emptyStateView = ViewBindings.findChildViewById(rootView, id);
            if (emptyStateView == null) {
                break missingId;
            }

            // The root must be a RelativeLayout, otherwise this cast throws ClassCastException.
            return new CatListBinding((RelativeLayout) rootView, loadingOverlayBinding, recyclerView,
                    emptyStateView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
