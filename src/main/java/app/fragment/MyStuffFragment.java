/*
 * Builds the "My Stuff" screen from the local database: in-progress, favorite and downloaded
 * items, either as one combined page with a header per section or as a single section chosen by
 * the "type" argument. loadItems runs buildItems on an IO thread and publishes the result through
 * the view model's LiveData, whose observers draw the list and the loading overlay. Each row's
 * menu action starts a database task (clear position, toggle favorite or remove download), and
 * when that task completes it calls loadItems again. The list is therefore always rebuilt from the
 * database rather than patched in place.
 */
package app.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import downloads.DownloadUris;
import app.weldaro.AudioListItem;
import app.weldaro.EmptyStateItem;
import app.weldaro.MainHeaderItem;
import app.task.DownloadStateTask;
import app.task.FavoriteUpdateTask;
import app.task.FileDeleteTask;
import app.task.PositionUpdateTask;
import app.ui.binding.MyStuffBinding;
import app.util.CommonUtils;

import app.list.items.ListItem;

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

import app.list.adapter.ItemAdapter;

public class MyStuffFragment extends BaseFragment {

    /**
     * Holds the loading flag and the latest built list; loading starts as true so the overlay
     * shows until the first load finishes.
     */
    public static class MyStuffViewModel extends ViewModel {
        public MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
        public MutableLiveData<ArrayList<ListItem<? extends BaseViewHolder>>> items = new MutableLiveData<>();
    }

    private MyStuffBinding binding;

    private MyStuffViewModel viewModel;
    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;

    @NonNull
    @Override
    public String getPageName() {
        return "FragmentMyStuff";
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        // A missing argument bundle, a missing "type" and an unrecognised type all fall through to
        // the generic title.
        String type = getArguments() == null ? null : getArguments().getString("type");
        if (type != null) {
            switch (type) {
                case "downloads":
                    return "Downloads";
                case "favorites":
                    return "Favorites";
                case "in_progress":
                    return "In Progress";
            }
        }
        return "My Stuff";
    }

    @Override
    public boolean isTopLevel() {
        String type = getArguments() == null ? null : getArguments().getString("type");
        // Only the combined page is top level; section pages opened from a header always carry a
        // type.
        return type == null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = MyStuffBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so database changes made while the page was hidden
        // appear on return.
        loadItems();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoped to this fragment, so the view model and its last list outlive view recreation; it
        // must be assigned here before onResume calls loadItems.
        viewModel = new ViewModelProvider(this).get(MyStuffViewModel.class);

        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                binding.loadingOverlay.getRoot().setVisibility(aBoolean != null && aBoolean ? View.VISIBLE : View.GONE);
            }
        });

        viewModel.items.observe(getViewLifecycleOwner(), new Observer<ArrayList<ListItem<? extends BaseViewHolder>>>() {
            @Override
            public void onChanged(ArrayList<ListItem<? extends BaseViewHolder>> baseItems) {
                // The first list creates and attaches the adapter; later lists, including the
                // value LiveData re-sends to a new observer after view recreation, go through
                // updateItems on the same adapter.
                if (adapter == null) {
                    adapter = new ItemAdapter<>(baseItems);
                    adapter.setAnimateOnForwardScroll(true);
                    adapter.setAnimateOnReverseScroll(true);

                    binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    binding.recyclerView.setAdapter(adapter);
                } else {
                    adapter.updateItems(baseItems);
                }
            }
        });

        // Re-attach the retained adapter when the view is recreated
        if (adapter != null && binding.recyclerView.getAdapter() == null) {
            // Needed because the items observer only calls updateItems when an adapter exists,
            // which would leave a newly inflated RecyclerView with no adapter.
            binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            binding.recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Runs on an IO thread from loadItems. Sections are appended in a fixed order: in progress,
     * favorites, downloads. On a section page only the matching block runs, and no header is
     * added.
     */
    private ArrayList<ListItem<? extends BaseViewHolder>> buildItems() throws Throwable {
        Context context = getContext();
        FragmentActivity activity = getActivity();
        ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList<>();
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

        // A null type shows all sections, each limited to 10 items
        String type = getArguments() == null ? null : getArguments().getString("type");
        if (type == null || "in_progress".equals(type)) {
            ArrayList<BaseItem> inProgress = DbQueries.getInProgress(context);
            if (type == null) {
                // The header offers "More" only when the section holds more than ten items,
                // matching the ten-row cap below; for example, 12 items show 10 rows plus "More",
                // while exactly 10 show all rows and no link.
                items.add(new MainHeaderItem(
                        "in_progress",
                        "In Progress",
                        inProgress.size() > 10 ? "More" : null,
                        v -> openInProgress(v)));
            }

            int count = 0;
            for (BaseItem item : inProgress) {
                // Primary toggles completion, secondary plays the item at once and tertiary opens
                // its detail page; the first two act only under ActivityMain. onSecondary uses the
                // activity captured when the list was built, while onPrimary looks it up at click
                // time. The menu action resets this item's stored position.
                items.add(new AudioListItem(item, false, new AudioListItem.AudioListener() {
                    @Override
                    public void onPrimary(BaseItem baseItem) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof ActivityMain) {
                            ((ActivityMain) activity).toggleCompleted(baseItem);
                        }
                    }

                    @Override
                    public void onSecondary(BaseItem baseItem) {
                        if (activity instanceof ActivityMain) {
                            ((ActivityMain) activity).playItemNow(baseItem);
                        }
                    }

                    @Override
                    public void onTertiary(BaseItem baseItem) {
                        navigateTo(FragmentDetail.newInstanceOf(baseItem));
                    }
                }).withMenuAction(() -> clearPosition(dbHelper, item)));

                count++;
                // The cap applies only to the combined page; a section page lists every item.
                if (type == null && count >= 10)
                    break;
            }

            // count stays zero only when the query returned nothing, so the placeholder appears
            // under the header on the combined page or alone on a section page.
            if (count == 0) {
                items.add(new EmptyStateItem("in_progress_empty", "Play something to see it here."));
            }
        }
        if (type == null || "favorites".equals(type)) {
            ArrayList<BaseItem> favorites = DbQueries.getFavorites(context);
            if (type == null) {
                items.add(new MainHeaderItem(
                        "favorites",
                        "Favorites",
                        favorites.size() > 10 ? "More" : null,
                        v -> openFavorites(v)));
            }

            int count = 0;
            for (BaseItem item : favorites) {
                // Same row behaviour as the in-progress section, except that the menu action
                // toggles the favorite flag.
                items.add(new AudioListItem(item, false, new AudioListItem.AudioListener() {
                    @Override
                    public void onPrimary(BaseItem baseItem) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof ActivityMain) {
                            ((ActivityMain) activity).toggleCompleted(baseItem);
                        }
                    }

                    @Override
                    public void onSecondary(BaseItem baseItem) {
                        if (activity instanceof ActivityMain) {
                            ((ActivityMain) activity).playItemNow(baseItem);
                        }
                    }

                    @Override
                    public void onTertiary(BaseItem baseItem) {
                        navigateTo(FragmentDetail.newInstanceOf(baseItem));
                    }
                }).withMenuAction(() -> toggleFavorite(item, dbHelper)));

                count++;
                if (type == null && count >= 10)
                    break;
            }

            if (count == 0) {
                items.add(new EmptyStateItem("favorites_empty", "Star something to see it here."));
            }
        }
        if (type == null || "downloads".equals(type)) {
            ArrayList<BaseItem> downloads = DbQueries.getDownloaded(context);
            if (type == null) {
                items.add(new MainHeaderItem(
                        "downloads",
                        "Downloads",
                        downloads.size() > 10 ? "More" : null,
                        v -> openDownloads(v)));
            }

            int count = 0;
            for (BaseItem item : downloads) {
                // Same row behaviour again; here the menu action removes the download.
                items.add(new AudioListItem(item, false, new AudioListItem.AudioListener() {
                    @Override
                    public void onPrimary(BaseItem baseItem) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof ActivityMain) {
                            ((ActivityMain) activity).toggleCompleted(baseItem);
                        }
                    }

                    @Override
                    public void onSecondary(BaseItem baseItem) {
                        if (activity instanceof ActivityMain) {
                            ((ActivityMain) activity).playItemNow(baseItem);
                        }
                    }

                    @Override
                    public void onTertiary(BaseItem baseItem) {
                        navigateTo(FragmentDetail.newInstanceOf(baseItem));
                    }
                }).withMenuAction(() -> removeDownload(activity, item, dbHelper)));

                count++;
                if (type == null && count >= 10)
                    break;
            }

            if (count == 0) {
                items.add(new EmptyStateItem("downloads_empty", "Download something to see it here."));
            }
        }

        return items;
    }

    private void openInProgress(View view) {
        // Opens a new instance of this fragment limited to one section, which lists all of its
        // items and is not top level.
        navigateTo(newInstance("in_progress"));
    }

    private void openFavorites(View view) {
        navigateTo(newInstance("favorites"));
    }

    private void openDownloads(View view) {
        navigateTo(newInstance("downloads"));
    }

    /**
     * Writes zero for both trailing values of the item's position entry, then rebuilds the list
     * once the task has finished.
     */
    private void clearPosition(DatabaseHelper dbHelper, BaseItem item) {
        new PositionUpdateTask(dbHelper) {
            @Override
            protected void onPostExecute(final Void result) {
                loadItems();
            }
        }.execute(item.getType(), item.getId(), 0L, 0L);
    }

    private void toggleFavorite(BaseItem item, DatabaseHelper dbHelper) {
        // The in-memory item is flipped immediately, and the same value is written as the string
        // "true" or "false"; the list is rebuilt from the database after the write.
        boolean isFavorite = !CommonUtils.toBoolean(item.isFavorite());
        item.setFavorite(isFavorite);

        new FavoriteUpdateTask(dbHelper) {
            @Override
            protected void onPostExecute(final Void unused) {
                loadItems();
            }
        }.execute(item.getType(), item.getId(), Boolean.toString(isFavorite));
    }

    private void removeDownload(FragmentActivity activity, BaseItem item, DatabaseHelper dbHelper) {
        if (activity instanceof ActivityMain) {
            // The URI is looked up before remove is called, while the download id still has an
            // entry in DownloadManager.
            DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = DownloadUris.toUri(dm, item.getDownloaded());
            dm.remove(item.getDownloaded());
            // Content URIs are not deleted as files here
            if (uri != null && uri.getScheme() != null && !uri.getScheme().equals("content")) {
                // A null URI or one without a scheme also skips file deletion.
                new FileDeleteTask(activity).execute(uri);
            }
        }
        // The stored download state is set to 0 even when the host is not ActivityMain and nothing
        // was removed from DownloadManager.
        new DownloadStateTask(dbHelper) {
            @Override
            protected void onPostExecute(final Void result) {
                loadItems();
            }
        }.execute(item.getType(), item.getId(), Long.toString(0L));
    }

    private void loadItems() {
        // buildItems runs on the IO scheduler and results arrive on the main thread, where
        // LiveData.setValue must be called; anything thrown by buildItems is routed to onError.
        Single.fromSupplier(() -> buildItems())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ArrayList<ListItem<? extends BaseViewHolder>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Shows the overlay as the load starts and hands the subscription to
                        // addDisposable.
                        viewModel.loading.setValue(true);
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(@NonNull ArrayList<ListItem<? extends BaseViewHolder>> baseItems) {
                        viewModel.items.setValue(baseItems);
                        viewModel.loading.setValue(false);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        RBLog.logError("FragmentMyStuff", e);
                        // On failure the previous list stays on screen; only the overlay is
                        // hidden.
                        viewModel.loading.setValue(false);
                    }
                });
    }

    /**
     * A null type gives the combined top-level page; any other value is stored as is and read back
     * by getTitle, isTopLevel and buildItems.
     */
    public static MyStuffFragment newInstance(@Nullable String type) {
        Bundle args = new Bundle();
        args.putString("type", type);

        MyStuffFragment fragment = new MyStuffFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
