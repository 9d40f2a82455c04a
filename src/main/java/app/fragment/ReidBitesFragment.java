/*
 * Shows catalog categories from CatalogProvider as a grid of tiles, three columns in portrait and
 * six otherwise; each tile opens its category page. refresh builds the tiles on an IO thread and
 * hands them to the adapter on the main thread. A pull-to-refresh first runs AppUpdater.runUpdate
 * and shows an error dialog if it does not report success. The fragment also listens to
 * AppUpdater.updateResults and reloads from the database whenever a result is published. The
 * orientation field records which column count was last applied.
 */
package app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import app.db.CatalogProvider;
import app.weldaro.BitesItem;
import app.task.AppUpdater;
import app.ui.binding.ReidBitesBinding;
import app.util.CommonUtils;

import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.activity.ActivityMain;
import com.rustybrick.util.RBLog;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;

import app.list.holders.BaseViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.ArrayList;

import model.Category;

import rx.BaseObserver;

import app.list.adapter.ItemAdapter;

public class ReidBitesFragment extends BaseFragment {

    private ReidBitesBinding binding;

    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;
    /**
     * Orientation of the grid currently applied; onConfigurationChanged compares against it to
     * skip replacing an unchanged layout manager.
     */
    private int orientation;

    @NonNull
    @Override
    public String getPageName() {
        return "FragmentReidBites";
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ReidBitesBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // Re-attach the retained adapter when the view is recreated, otherwise load
        if (binding.recyclerView.getAdapter() == null && adapter != null) {
            // On reattach the orientation is read again from the view's current configuration,
            // since it may have changed while the view was gone.
            orientation = view.getContext().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            }
            else {
                binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
            }
            binding.recyclerView.setAdapter(adapter);
        }
        else {
            // Initial load reads the catalog without running an update.
            refresh(false);
        }

        // Reload whenever an update result is published
        AppUpdater.updateResults.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        // Every published value triggers a database-only reload, whatever its
                        // Boolean value; a fresh subscription is made each time the view is
                        // created and handed to addDisposable.
                        refresh(false);
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                    }
                });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Delivered only when the activity handles configuration changes itself. For example,
        // rotating from portrait to landscape stores landscape and swaps in a six-column grid,
        // while a change that keeps the orientation leaves the layout alone.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            }
            else {
                binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
            }
        }
    }

    private ArrayList<ListItem<? extends BaseViewHolder>> loadReidBites(boolean updateData) throws Throwable {
        Context context = getContext();
        ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList<>();
        FragmentActivity activity = getActivity();

        // runUpdate is called synchronously on the IO thread; a result that CommonUtils.toBoolean
        // does not read as true posts the dialog to the UI thread, and the tiles are still built
        // from the current catalog.
        if (updateData && activity instanceof ActivityMain &&
                !CommonUtils.toBoolean(AppUpdater.runUpdate(activity))) {
            activity.runOnUiThread(() -> showError(activity));
        }

        CatalogProvider catalogProvider = CatalogProvider.getInstance(context);
        ArrayList<Category> bites = catalogProvider.getCategories(context);

        for (Category bite : bites) {
            items.add(new BitesItem(bite, new BitesItem.BitesListener() {
                @Override
                public void onBiteClick(Category bite) {
                    // Opens the page for the tapped tile's category.
                    navigateTo(CategoryFragment.forCategory(bite));
                }
            }));
        }

        return items;
    }

    private static void showError(FragmentActivity activity) {
        try {
            int description =
                    CommonUtils.isNetworkAvailable(activity) ? R.string.unable_to_complete_update :
                            R.string.internet_connection_offline;

            new AlertDialog.Builder(activity)
                    .setTitle(R.string.error_default)
                    .setMessage(description)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        catch (Exception e) {
            // Any exception while building or showing the dialog is logged instead of reaching the
            // UI-thread caller.
            RBLog.logError("FragmentReidBites", e);
        }
    }

    private void onRefresh() {
        refresh(true);
    }

    private void refresh(final boolean updateData) {
        Single.fromSupplier(() -> loadReidBites(updateData))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ArrayList<ListItem<? extends BaseViewHolder>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);

                        // Only update-driven refreshes turn the spinner on; the initial load and
                        // loads triggered by updateResults run without it.
                        if (updateData) {
                            binding.swipeRefreshLayout.setRefreshing(true);
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull ArrayList<ListItem<? extends BaseViewHolder>> baseItems) {
                        binding.swipeRefreshLayout.setRefreshing(false);

                        // Same rule as the other screens: reuse the adapter only when it exists
                        // and is attached to the current RecyclerView.
                        if (adapter != null && binding.recyclerView.getAdapter() != null) {
                            adapter.updateItems(baseItems);
                        } else {
                            adapter = new ItemAdapter<>(baseItems);

                            // With no context, portrait is assumed, which gives three columns.
                            orientation = getContext() == null ? Configuration.ORIENTATION_PORTRAIT :
                                    getContext().getResources().getConfiguration().orientation;
                            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                            }
                            else {
                                binding.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
                            }
                            binding.recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error the spinner stops and the grid keeps its previous tiles;
                        // nothing is logged.
                        binding.swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
