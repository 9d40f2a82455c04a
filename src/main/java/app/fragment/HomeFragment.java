/*
 * Builds the Home list of three rows on an IO thread in loadHome and hands it to one adapter on
 * the main thread. A load runs when the view is created, on each pull to refresh, and on each
 * result from AppUpdater.updateResults. Only the pull to refresh also runs AppUpdater.runUpdate
 * first. The row callbacks either navigate to another screen, queue audio through MediaRxBus, or
 * pass the item to ActivityMain. Each subscription is handed to addDisposable.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.list.adapter.ItemAdapter;
import app.list.holders.BaseViewHolder;
import app.list.items.ListItem;
import app.task.AppUpdater;
import app.ui.binding.HomeBinding;
import app.weldaro.BannerItem;
import app.weldaro.DafCarouselItem;
import app.weldaro.SurpriseMeItem;

import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;

import model.BaseItem;
import model.DafItem;
import model.ItemGroup;

/**
 * The Home tab: the banner, the carousel of the last eight days with today's daf selected, and
 * "surprise me", which plays a random short shiur of at most the chosen minutes.
 */
public class HomeFragment extends BaseFragment implements BannerItem.BannerListener, DafCarouselItem.CarouselListener, SurpriseMeItem.SurpriseMeListener {

    /**
     * Set in onCreateView and read by the refresh callbacks on the main thread.
     */
    private HomeBinding binding;
    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;

    @NonNull
    @Override
    public String getPageName() {
        return "FragmentHome";
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = HomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new, empty adapter is made for each view, so a recreated view shows no rows until its
        // first refresh returns.
        adapter = new ItemAdapter<>(new ArrayList<>());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        // Only this path passes true, so only a pull runs the network update before the rows are
        // rebuilt.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> refresh(true));
        // The banner comes with the config, so each finished update reloads the screen.
        addDisposable(AppUpdater.updateResults.observeOn(AndroidSchedulers.mainThread()).subscribe(updated -> refresh(false)));
        // The first load reads only the local database.
        refresh(false);
    }

    private void refresh(boolean updateData) {
        // The application context is taken here on the main thread so that the IO work never calls
        // requireContext, which throws once the fragment is detached.
        Context context = requireContext().getApplicationContext();
        addDisposable(Single.fromCallable(() -> loadHome(context, updateData))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // The spinner is turned off on success and on error, which also covers the
                    // loads that were not started by a pull.
                    binding.swipeRefreshLayout.setRefreshing(false);
                    // All three rows are replaced together.
                    adapter.updateItems(items);
                }, e -> binding.swipeRefreshLayout.setRefreshing(false)));
    }

    /** Runs on IO: today and the seven days before it, each with its daf and that daf's sections. */
    private ArrayList<ListItem<? extends BaseViewHolder>> loadHome(Context context, boolean updateData) {
        if (updateData)
            AppUpdater.runUpdate(context);
        ArrayList<ItemGroup> days = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // The start is seven days back, and the loop runs for i = 0 to 7, which is eight days
        // ending today. For example, on the 10th the days are the 3rd through the 10th.
        // Calendar.add rolls across month ends. The last argument is true only when i is 7, which
        // is the current day.
        day.add(Calendar.DAY_OF_MONTH, -7);
        for (int i = 0; i <= 7; i++) {
            DafItem daf = DbQueries.getDafByDate(context, day);
            // A date with no daf gets a null daf and null sections, and the day still gets its
            // slot in the carousel.
            days.add(new ItemGroup(day.getTime(), daf, daf == null ? null : DbQueries.getSections(context, daf, false), i == 7));
            // getTime makes a new Date on each call, so moving this one Calendar forward does not
            // change the groups already added.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList<>();
        // The row order is fixed: banner, carousel, then surprise me.
        items.add(new BannerItem(this));
        items.add(new DafCarouselItem(days, this));
        items.add(new SurpriseMeItem(this));
        return items;
    }

    /**
     * Every ActivityMain action below goes through this cast of the attached activity.
     */
    private ActivityMain main() {
        return (ActivityMain) requireActivity();
    }

    @Override
    public void onDafSelected(String id) {
        // "daf" and "others" name the table that FragmentDetail looks the id up in.
        navigateTo(FragmentDetail.newInstanceById("daf", id));
    }

    @Override
    public void onOtherSelected(String id) {
        navigateTo(FragmentDetail.newInstanceById("others", id));
    }

    /** The banner's parent row opens its children, as a parent row does elsewhere. */
    @Override
    public void onViewSelected(String id) {
        Context context = requireContext().getApplicationContext();
        // A null result from fromCallable completes the Maybe without a value, so an unknown id
        // opens nothing.
        addDisposable(Maybe.fromCallable(() -> DbQueries.loadItem(DatabaseHelper.getInstance(context), "others", id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> navigateTo(MasechtaListFragment.forItem(item))));
    }

    @Override
    public void onCountSelected(int count) {
        Context context = requireContext().getApplicationContext();
        // count is the minute limit chosen in the row. When no short shiur fits, the Maybe
        // completes empty and nothing plays.
        addDisposable(Maybe.fromCallable(() -> DbQueries.getRandomShortOther(context, count))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> main().playItemNow(item)));
    }

    /** A section row's mark complete button. */
    @Override
    public void onItemClick(BaseItem item) {
        main().toggleCompleted(item);
    }

    /**
     * These four callbacks do nothing on this screen.
     */
    @Override
    public void onItemPrimaryAction(BaseItem item) {
    }

    @Override
    public void onItemSecondaryAction(BaseItem item) {
    }

    @Override
    public void onItemMarked(BaseItem item) {
    }

    @Override
    public void onItemUnmarked(BaseItem item) {
    }

    /** A section row: its detail, with the rest of the day after it as related. */
    @Override
    public void onGroupItemOpen(BaseItem item, ArrayList<BaseItem> allItems, int index) {
        navigateTo(FragmentDetail.newInstanceWithRelated(item, allItems, index));
    }

    /** A section row's play button: the day's queue from that row. */
    @Override
    public void onGroupItemPlay(BaseItem item, ArrayList<BaseItem> allItems, int index) {
        // The day's queue starts without expanding the player, unlike the item rows in
        // CategoryFragment.
        MediaRxBus.playQueue(requireContext(), allItems, index, true, null);
    }

    /** "By Masechta": the tractates. */
    @Override
    public void onHeaderClick() {
        navigateTo(new PribeMexFragment());
    }

    /**
     * This and the remaining callbacks open the item's detail or pass the item to the matching
     * ActivityMain action.
     */
    @Override
    public void onOpen(BaseItem item) {
        navigateTo(FragmentDetail.newInstanceOf(item));
    }

    @Override
    public void onPlay(BaseItem item) {
        main().playItemNow(item);
    }

    @Override
    public void onDownload(BaseItem item) {
        main().downloadItem(item);
    }

    @Override
    public void onFavorite(BaseItem item) {
        main().toggleFavorite(item);
    }

    @Override
    public void onMarkComplete(BaseItem item) {
        main().toggleCompleted(item);
    }
}
