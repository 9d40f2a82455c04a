/*
 * Binds the fragment_detail view tree to typed fields for its loading overlay, button toggle group
 * and LockableViewPager. Callers either use inflate, which creates the tree and hands it to bind,
 * or call bind on a tree they already hold. bind checks the children in a fixed order and either
 * returns an immutable holder or throws for the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.dradavan.app.widgets.LockableViewPager;

/**
 * ViewBinding for layout/fragment_detail.xml.
 *
 * <p>R.id.tabLayout in fragment_detail is a MaterialButtonToggleGroup, not a
 * TabLayout.
 */
public final class DetailBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final LoadingOverlayBinding loadingOverlay;
    @NonNull
    public final MaterialButtonToggleGroup tabLayout;
    @NonNull
    public final LockableViewPager viewPager;

    private DetailBinding(@NonNull RelativeLayout root,
            @NonNull LoadingOverlayBinding loadingOverlay,
            @NonNull MaterialButtonToggleGroup tabLayout,
            @NonNull LockableViewPager viewPager) {
        this.root = root;
        this.loadingOverlay = loadingOverlay;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static DetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // The parent is used only to build layout params, because attachToRoot is false here. The
        // add below is done by hand when requested, which requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_detail, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DetailBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The overlay is looked up and bound first, so any failure inside
            // LoadingOverlayBinding.bind happens before tabLayout or viewPager are checked.
            id = R.id.loadingOverlay;
            View loadingOverlay = ViewBindings.findChildViewById(rootView, id);
            if (loadingOverlay == null) {
                break missingId;
            }
            LoadingOverlayBinding loadingOverlayBinding = LoadingOverlayBinding.bind(loadingOverlay);

            id = R.id.tabLayout;
            MaterialButtonToggleGroup tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.viewPager;
            LockableViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The cast requires the root of the passed tree to be a RelativeLayout.
            return new DetailBinding((RelativeLayout) rootView, loadingOverlayBinding, tabLayout,
                    viewPager);
        }
        // getResourceName turns the failing ID into its package:type/entry name, so the message
        // shows a readable resource name instead of a number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
