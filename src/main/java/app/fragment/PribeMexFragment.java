/*
 * Shows a list that starts with a button opening the calendar, followed by one category row for
 * each child of the "daf" entry in the local database. Tapping a row opens that entry's list page.
 * refresh builds the rows on an IO thread and swaps them into the adapter on the main thread. A
 * pull-to-refresh first runs AppUpdater.runUpdate and shows an error dialog if the update does not
 * report success, then reads the database either way.
 */
package app.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.db.DbQueries;
import app.weldaro.CalendarViewButtonItem;
import app.weldaro.CategoryItem;
import app.task.AppUpdater;
import app.ui.binding.PribeMexBinding;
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

import model.BaseItem;
import model.Category;

import app.list.adapter.ItemAdapter;

public class PribeMexFragment extends BaseFragment {

    private PribeMexBinding binding;

    /**
     * Kept on the fragment, so it outlives the view; onViewCreated reattaches it instead of
     * reloading.
     */
    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;

    @NonNull
    @Override
    public String getPageName() {
        return "FragmentPribeMex";
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PribeMexBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // Re-attach the retained adapter when the view is recreated, otherwise load
        if (binding.recyclerView.getAdapter() == null && adapter != null) {
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.recyclerView.setAdapter(adapter);
        }
        else {
            // First display, or a recreated view with no adapter yet, reads from the database
            // only, without running an update.
            refresh(false);
        }
    }

    private ArrayList<ListItem<? extends BaseViewHolder>> loadPribeMex(boolean updateData) throws Throwable {
        Context context = getContext();
        ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList<>();
        FragmentActivity activity = getActivity();

        // runUpdate is called synchronously on the IO thread; a result that CommonUtils.toBoolean
        // does not read as true posts the dialog to the UI thread. The rows are still built from
        // whatever the database holds.
        if (updateData && activity instanceof ActivityMain &&
                !CommonUtils.toBoolean(AppUpdater.runUpdate(activity))) {
            activity.runOnUiThread(() -> showError(activity));
        }

        items.add(new CalendarViewButtonItem(new CalendarViewButtonItem.ButtonListener() {
            @Override
            public void onClicked() {
                navigateTo(new CalendarFragment());
            }
        }));

        ArrayList<BaseItem> details = DbQueries.getChildren(context, "daf", null);
        for (BaseItem item : details) {
            // Each database item is wrapped in a Category carrying its id and display title, so
            // CategoryItem can render it.
            Category category = new Category();
            category.id = item.getId();
            category.setLabel(item.getDisplayTitle());
            category.loaded = true;

            items.add(new CategoryItem(category, null, new CategoryItem.CategoryListener() {
                @Override
                public void onCategoryClicked(Category category) {
                    // Navigation uses the BaseItem captured from the loop, not the Category passed
                    // to the listener.
                    navigateTo(MasechtaListFragment.forItem(item));
                }
            }));
        }

        return items;
    }

    private static void showError(FragmentActivity activity) {
        try {
            // The message tells an update failure while online apart from having no connection.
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
            RBLog.logError("FragmentPribeMex", e);
        }
    }

    private void onRefresh() {
        refresh(true);
    }

    private void refresh(final boolean updateData) {
        Single.fromSupplier(() -> loadPribeMex(updateData))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ArrayList<ListItem<? extends BaseViewHolder>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        addDisposable(d);
                        // The spinner shows for every load, including the initial one without an
                        // update.
                        binding.swipeRefreshLayout.setRefreshing(true);
                    }

                    @Override
                    public void onSuccess(@NonNull ArrayList<ListItem<? extends BaseViewHolder>> baseItems) {
                        binding.swipeRefreshLayout.setRefreshing(false);

                        // A new adapter is created when none exists or when the existing one is
                        // not attached to the current RecyclerView.
                        if (adapter != null && binding.recyclerView.getAdapter() != null) {
                            adapter.updateItems(baseItems);
                        } else {
                            adapter = new ItemAdapter<>(baseItems);
                            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            binding.recyclerView.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error the spinner stops and the list keeps its previous rows; nothing
                        // is logged.
                        binding.swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }
}
