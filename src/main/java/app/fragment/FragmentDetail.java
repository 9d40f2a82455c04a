/*
 * Shows the detail screen for one catalog item as a tabbed pager: a listening list, an embedded
 * Vimeo player, a daf viewer and a PDF notes viewer, with the tabs chosen by what the item offers.
 * The item comes from a factory-set field, from JSON in the arguments, or from a database lookup
 * by id. onViewCreated restores it, creates the DetailViewModel and calls loadItems. loadItems
 * builds the list rows on an io thread, then builds the tabs on the main thread and publishes the
 * rows through LiveData. TabPagerAdapter creates pages on demand and binds them when selected, and
 * the daf page follows playback snapshots to highlight and switch amudim. Back presses first close
 * the video's custom view, then leave full screen, then fall through to the default handling.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;

import app.list.adapter.ItemAdapter;

import app.pribemex.PribeMex;
import app.pribemex.ImageDiskCache;

import app.weldaro.AudioDetailItem;
import app.weldaro.AudioListItem;
import app.weldaro.MainHeaderItem;

import app.json.GsonProvider;
import api.PageResponse;

import app.list.items.ListItem;
import app.list.holders.BaseViewHolder;

import app.pager.BasePagerAdapter;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.task.HotpointLoader;

import app.ui.binding.DetailBinding;
import app.ui.binding.PageViewDafBinding;
import app.ui.binding.TabButtonBinding;
import app.ui.binding.WebViewEmbedBinding;

import app.util.CollectionUtils;
import app.util.CommonUtils;
import app.util.IntentUtils;
import app.util.OptionalCompat;

import io.reactivex.rxjava3.disposables.Disposable;

import model.Advertisement;
import model.BaseItem;
import model.Category;
import model.DafItem;
import model.DafSection;
import model.OtherItem;

import ui.CardHolder.CardConfig;
import ui.CardHolder;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.button.MaterialButton;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;
import com.dradavan.app.widgets.DafWidget;
import com.dradavan.app.widgets.LoadingWidget;
import com.rustybrick.util.RBLog;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Most user actions here only take effect when the host activity is an ActivityMain; with any
 * other host they are silently ignored.
 */
public class FragmentDetail extends BaseFragment {
    /**
     * Tab ids are kept in CardConfig.id and name a kind of page, not a pager position, because
     * absent tabs shift positions. For example, a non-daf item with a PDF but no video gets Listen
     * at position 0 and Notes at position 1, while Notes keeps id 3. The "startOnPage" argument
     * and selectPage take these ids.
     */
    private static final int TAB_LISTEN = 0;
    private static final int TAB_WATCH = 1;
    private static final int TAB_DAF = 2;
    private static final int TAB_NOTES = 3;

    /**
     * The amud the daf page opens on. It comes from saved state under "startDaf", and otherwise
     * the first bind of DafPage fills it with the item's seq plus "a".
     */
    private String startDaf;
    private DetailBinding binding;
    /**
     * Set directly by the factories, or rebuilt from the arguments by restoreArguments. It stays
     * null until newInstanceById's lookup in buildItems has run.
     */
    private BaseItem item;
    /**
     * Set only when VimeoPage binds a "vimeo" url; onBackPressed reads it to close a full-screen
     * video first.
     */
    private VideoChromeClient videoClient;
    /**
     * When non-null, the list shows only these items under a single "Related" header instead of
     * the sections read from the database.
     */
    private ArrayList<BaseItem> relatedItems;
    private TabPagerAdapter pagerAdapter;
    private ItemAdapter<ListItem<? extends BaseViewHolder>> adapter;
    private DetailViewModel viewModel;
    /**
     * JSON of the related list taken from the arguments by restoreArguments, and parsed later in
     * buildItems on the io thread.
     */
    private String relatedJson;
    /**
     * The amud the daf widget currently shows, shared between DafPage and the fragment.
     * onSaveInstanceState stores it as "startDaf", so a recreated fragment reopens the same amud.
     */
    private String currentSource;

    /**
     * Runs on an io thread, called by loadItems through Single.fromSupplier, so any throw becomes
     * onError there. It resolves the item and its related list, builds the play queues, and
     * returns the detail row followed by a header and rows for each non-empty section.
     */
    private ArrayList<ListItem<? extends BaseViewHolder>> buildItems() throws Throwable {
        Context context = getContext();
        ArrayList<ListItem<? extends BaseViewHolder>> items = new ArrayList();
        FragmentActivity hostActivity = getActivity();
        // Only newInstanceById leaves item null while supplying "mItemId". restoreArguments reads
        // only "mItem", so the database lookup for that case happens here, off the main thread.
        if (item == null && getArguments() != null && getArguments().containsKey("mItemId")) {
            item = DbQueries.loadItem(DatabaseHelper.getInstance(context), getArguments().getString("mItemType"), getArguments().getString("mItemId"));
        }
        // Covers a fragment rebuilt from its arguments, where relatedItems was not set by
        // newInstanceWithRelated but restoreArguments kept the JSON.
        if (relatedItems == null && relatedJson != null) {
            relatedItems = GsonProvider.readQueue(getContext(), relatedJson);
        }
        ArrayList<DafSection> sections;
        // A related list replaces the database sections entirely. It becomes one section with
        // ownQueue false, so its rows join the main play queue after the detail item.
        if (relatedItems != null) {
            sections = new ArrayList<>();
            sections.add(new DafSection("Related", relatedItems, false));
        } else {
            // Get the sections to display.
            sections = DbQueries.getSections(getContext(), item, false);
        }
        // playList starts with the detail item at index 0, and only rows of sections without their
        // own queue are appended after it. allNonSectioned collects every section row in order,
        // whatever its section's ownQueue.
        ArrayList<BaseItem> playList = new ArrayList<>();
        playList.add(item);
        ArrayList<BaseItem> allNonSectioned = new ArrayList<>();

        // Tags are loaded here on the io thread, before the detail row is built from the item.
        item.loadTags(context);

        // Detail view.
        ListItem<? extends BaseViewHolder> mainItem = new AudioDetailItem(item, CatalogProvider.getInstance(context), new AudioDetailItem.AudioDetailListener() {
            @Override
            public void onQueueAudio(BaseItem audio) {
                if (hostActivity instanceof ActivityMain) {
                    ((ActivityMain) hostActivity).toggleCompleted(audio);
                }
            }

            @Override
            public void onDownloadAudio(BaseItem audio) {
                if (hostActivity instanceof ActivityMain) {
                    ((ActivityMain) hostActivity).downloadItem(audio);
                }
            }

            @Override
            public void onFavoriteAudio(BaseItem audio) {
                if (hostActivity instanceof ActivityMain) {
                    ((ActivityMain) hostActivity).toggleFavorite(audio);
                }
            }

            @Override
            public void onSubItemSelected(BaseItem audio, Category category) {
                // Synthetic categories open a search for their label in ActivityMain; real
                // categories push a CategoryFragment.
                if (category.synthetic) {
                    if (hostActivity instanceof ActivityMain) {
                        ((ActivityMain) hostActivity).openSearch(category.getLabel());
                    }
                } else {
                    showFragment(CategoryFragment.forCategoryOptions(category, false));
                }
            }

            @Override
            public void onPlayAudio(BaseItem audio) {
                // Plays the whole playList from index 0, which is the detail item followed by the
                // rows of shared-queue sections.
                MediaRxBus.playQueue(getContext(), playList, 0, true, null);
            }
        });
        items.add(mainItem);

        // Audio listing.
        for (DafSection section : sections) {
            // Null or empty sections are skipped completely, header included.
            if (section.items != null && section.items.size() > 0) {
                items.add(new MainHeaderItem(section.title, section.title, null, null));
                for (BaseItem sectionItem : section.items) {
                    // Both indexes are taken before the row is added, so each is the row's own
                    // position in its list. Example: with the detail item at playList[0] and a
                    // shared section [A, B], A gets playQueueIndex 1 and allIndex 0, and B gets 2
                    // and 1. In an ownQueue section playList does not grow, so only allIndex is
                    // meaningful there.
                    int playQueueIndex = playList.size();
                    int allIndex = allNonSectioned.size();
                    allNonSectioned.add(sectionItem);
                    if (!section.ownQueue) {
                        playList.add(sectionItem);
                    }

                    // Advertisements are still added to both queues, which keeps later rows'
                    // indexes aligned with the lists passed to playQueue, but they get no row of
                    // their own.
                    if (sectionItem instanceof Advertisement) {
                        continue;
                    }

                    items.add(new AudioListItem(sectionItem, false, new AudioListItem.AudioListener() {
                        @Override
                        public void onPrimary(BaseItem selected) {
                            FragmentActivity activity = getActivity();
                            if (activity instanceof ActivityMain) {
                                ((ActivityMain) activity).toggleCompleted(selected);
                            }
                        }

                        @Override
                        public void onSecondary(BaseItem audio) {
                            // Clicks can only happen after buildItems has returned and its rows
                            // are shown, so both lists are complete by then. ownQueue rows play
                            // from allNonSectioned at allIndex; all other rows play from playList
                            // at playQueueIndex.
                            if (section.ownQueue) {
                                MediaRxBus.playQueue(getContext(), allNonSectioned, allIndex, true, null);
                            } else {
                                MediaRxBus.playQueue(getContext(), playList, playQueueIndex, true, null);
                            }
                        }

                        @Override
                        public void onTertiary(BaseItem audio) {
                            if (section.ownQueue) {
                                // Opens a new detail screen for this row. newInstanceWithRelated
                                // keeps only the entries after the index as its Related list:
                                // tapping playList index 1 in [detail, A, B, C] gives related [B,
                                // C].
                                showFragment(FragmentDetail.newInstanceWithRelated(audio, allNonSectioned, allIndex));
                            } else {
                                showFragment(FragmentDetail.newInstanceWithRelated(audio, playList, playQueueIndex));
                            }
                        }
                    }));
                }
            }
        }
        return items;
    }

    /**
     * Stores the item as JSON under "mItem" with its type under "mItemType", so restoreArguments
     * can rebuild it after recreation. It also sets the field directly, so a fresh instance skips
     * parsing. startPage is a tab id such as TAB_DAF, not a pager position; setupTabs passes it to
     * selectPage.
     */
    public static FragmentDetail newInstance(BaseItem item, Integer startPage) {
        FragmentDetail fragment = new FragmentDetail();
        Bundle arguments = new Bundle();
        arguments.putString("mItem", GsonProvider.getGson().toJson(item));
        arguments.putString("mItemType", item.getType());
        if (startPage != null) {
            arguments.putInt("startOnPage", startPage);
        }
        fragment.item = item;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A DafItem goes through newInstance and gets no related list, so its screen shows the
     * database sections. Any other item gets the entries of items that follow index as its related
     * list.
     */
    public static FragmentDetail newInstanceWithRelated(BaseItem item, ArrayList<? extends BaseItem> items, int index) {
        if (item instanceof DafItem) {
            return newInstance(item, null);
        } else {
            FragmentDetail fragment = new FragmentDetail();
            Bundle arguments = new Bundle();
            arguments.putString("mItem", GsonProvider.getGson().toJson(item));
            arguments.putString("mItemType", item.getType());
            fragment.item = item;
            ArrayList<BaseItem> related = new ArrayList<>();
            // index <= size - 2 means at least one entry follows index. Example: with size 4 and
            // index 2, the list becomes [items[3]]; with index 3 it stays empty. An empty related
            // list is still non-null, so buildItems shows the detail row alone.
            if (items != null && index <= items.size() - 2) {
                index++;
                while (index < items.size()) {
                    related.add(items.get(index++));
                }
            }
            // The list is also written as JSON, so a recreated fragment can recover it through
            // relatedJson.
            arguments.putString("related", GsonProvider.toJson(related));
            fragment.relatedItems = related;
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    /**
     * Without "mItem", restoreArguments leaves item null. buildItems then loads the item from the
     * database, and getTitle returns null until that has happened.
     */
    public static FragmentDetail newInstanceById(String itemType, String itemId) {
        FragmentDetail fragment = new FragmentDetail();
        Bundle arguments = new Bundle();
        arguments.putString("mItemId", itemId);
        arguments.putString("mItemType", itemType);
        fragment.item = null;
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Load the children items
     */
    private void loadItems() {
        // subscribeOn moves buildItems to an io thread and observeOn delivers the result on the
        // main thread. onSubscribe runs first and raises the loading overlay. The disposable is
        // handed to addDisposable.
        Single.fromSupplier(this::buildItems).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<ArrayList<ListItem<? extends BaseViewHolder>>>() {
            @Override
            public void onSuccess(@NonNull ArrayList<ListItem<? extends BaseViewHolder>> listItems) {
                // setupTabs needs the resolved item, since it reads hasVideo, hasPdf and the
                // item's class. loading is cleared last, so the loading observer in onViewCreated
                // sees the new adapter when it decides whether the tab bar is shown.
                setupTabs();
                viewModel.items.setValue(listItems);
                viewModel.loading.setValue(false);
            }

            @Override
            public void onSubscribe(@NonNull Disposable d) {
                viewModel.loading.setValue(true);
                addDisposable(d);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure the error is logged and the overlay is hidden. No tabs are built and
                // no items are set.
                RBLog.logError(getPageName(), e);
                viewModel.loading.setValue(false);
            }
        });
    }

    /**
     * Tabs are added in a fixed order: Listen always, Watch if the item has video, View The Daf
     * for a DafItem, and Notes if it has a PDF. Each tab gets a MaterialButton in tabLayout,
     * tagged with its CardConfig, so page changes can find the matching button.
     */
    private void setupTabs() {
        ArrayList<CardConfig> tabs = new ArrayList<>();
        tabs.add(new CardConfig(TAB_LISTEN, "Listen"));
        if (item.hasVideo()) {
            tabs.add(new CardConfig(TAB_WATCH, "Watch"));
        }
        if (item instanceof DafItem) {
            tabs.add(new CardConfig(TAB_DAF, "View The Daf"));
        }
        if (item.hasPdf()) {
            String toolbarTitle;
            if (item instanceof OtherItem) {
                // Title for the tab.
                toolbarTitle = "מראה מקומות";
            } else {
                toolbarTitle = "Notes";
            }
            tabs.add(new CardConfig(TAB_NOTES, toolbarTitle));
        }
        pagerAdapter = new TabPagerAdapter(tabs);

        // There are at most four tabs, so a limit of 99 makes the pager create and keep every
        // page. WebViews and the daf page are therefore not torn down when the user swipes away
        // from them.
        binding.viewPager.setOffscreenPageLimit(99);
        binding.viewPager.setAdapter(pagerAdapter);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int position;
        for (position = 0; position < pagerAdapter.getCount(); position++) {
            TabButtonBinding button = TabButtonBinding.inflate(inflater, binding.tabLayout, true);
            button.getRoot().setText(pagerAdapter.getPageTitle(position));
            button.getRoot().setTag(tabs.get(position));
            // Only the button for the pager's current item starts checked, which is position 0 on
            // a fresh pager.
            if (binding.viewPager.getCurrentItem() == position) {
                button.getRoot().setChecked(true);
            }
            int finalPosition = position;
            // Checking a button moves the pager; unchecking events are ignored. The page-change
            // listener below then re-syncs the checked state.
            button.getRoot().addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(MaterialButton button, boolean checked) {
                    if (checked) {
                        binding.viewPager.setCurrentItem(finalPosition, true);
                    }
                }
            });
        }

        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The button is found by its tag, which is this same CardConfig object. The
                // group's checked state is cleared first, so only the selected tab's button stays
                // checked.
                CardConfig tab = tabs.get(position);
                View view = binding.tabLayout.findViewWithTag(tab);
                if (view instanceof MaterialButton) {
                    binding.tabLayout.clearChecked();
                    ((MaterialButton) view).setChecked(true);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // The start page is applied only after the adapter and both page listeners exist, so the
        // selection goes through them.
        if (getArguments() != null && getArguments().containsKey("startOnPage")) {
            int page = getArguments().getInt("startOnPage", 0);
            selectPage(page);
        }
    }

    /**
     * page is a tab id. It is mapped to a position by matchesPage, and an id with no tab (a
     * negative index) leaves the pager where it is. The screen-on flag for TAB_DAF is added after
     * the pager move, so a clear done by the adapter's onPageSelected during that move does not
     * undo it. The flag is added even when the adapter does not exist yet.
     */
    public void selectPage(int page) {
        if (pagerAdapter != null) {
            int index = CollectionUtils.indexOf(pagerAdapter.items, tab -> matchesPage(page, tab));
            if (index >= 0) {
                binding.viewPager.setCurrentItem(index, true);
            }
        }
        if (page == TAB_DAF && getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static FragmentDetail newInstanceOf(BaseItem item) {
        return FragmentDetail.newInstance(item, null);
    }

    /**
     * Fills only what is missing. The item is rebuilt from "mItem". The related JSON is only kept
     * here and is parsed later in buildItems.
     */
    public void restoreArguments() {
        if (item == null && getArguments() != null && getArguments().containsKey("mItem")) {
            String json = getArguments().getString("mItem");
            String type = getArguments().getString("mItemType");
            // Only "daf" maps to DafItem. Every other type, including null, is read as
            // OtherItem.
            Class<?> clazz = "daf".equals(type) ? DafItem.class : OtherItem.class;
            // Casting to Type selects Gson's generic fromJson(String, Type) overload, whose result
            // can be inferred as BaseItem. The Class<?> overload would return a wildcard type that
            // cannot be assigned to the field.
            item = GsonProvider.getGson().fromJson(json, (Type) clazz);
        }
        if (relatedItems == null && getArguments() != null && getArguments().containsKey("related")) {
            relatedJson = getArguments().getString("related");
        }
    }

    /**
     * This can be called before onViewCreated, so it restores the item on demand. It returns null
     * for an id-only fragment until buildItems has loaded the item.
     */
    @Nullable
    @Override
    public CharSequence getTitle(Context context) {
        if (item == null) {
            restoreArguments();
        }

        return item == null ? null : item.getDisplayTitle();
    }

    /**
     * Order of precedence: an open custom video view closes first, then full screen is left, and
     * only then does the base class handle the press.
     */
    @Override
    public boolean onBackPressed() {
        if (videoClient != null && videoClient.customView != null) {
            videoClient.onHideCustomView();
            return true;
        } else if (CommonUtils.toBoolean(viewModel.fullscreen.getValue())) {
            viewModel.fullscreen.setValue(false);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Full screen shows the fullscreen menu, which holds the daf next and previous actions handled
     * below; otherwise the share menu is shown. DafPage's fullscreen observer calls
     * invalidateOptionsMenu, so this runs again on every switch.
     */
    @Override
    public void onCreateOptionsMenu(@androidx.annotation.NonNull Menu menu, @androidx.annotation.NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (CommonUtils.toBoolean(viewModel.fullscreen.getValue())) {
            inflater.inflate(R.menu.fragment_detail_fullscreen, menu);
        } else {
            // Share
            inflater.inflate(R.menu.fragment_detail_share, menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The binding is kept in a field because DafPage and the page listeners reach viewPager,
        // tabLayout and loadingOverlay through it.
        binding = DetailBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    /**
     * The parameter named item hides the field, which is why the shared catalog item is passed as
     * this.item. Next and previous find the daf page by tab id and do nothing if it has not been
     * created yet.
     */
    @Override
    public boolean onOptionsItemSelected(@androidx.annotation.NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            FragmentActivity activity = getActivity();
            if (activity instanceof ActivityMain) {
                ((ActivityMain) activity).shareItem(this.item);
            }
            return true;
        } else if (item.getItemId() == R.id.action_next) {
            if (pagerAdapter != null) {
                CardHolder page = pagerAdapter.findPage(TAB_DAF);
                if (page instanceof DafPage) {
                    ((DafPage) page).navigate(true);
                }
            }
            return true;
        } else if (item.getItemId() == R.id.action_prev) {
            if (pagerAdapter != null) {
                CardHolder page = pagerAdapter.findPage(TAB_DAF);
                if (page instanceof DafPage) {
                    ((DafPage) page).navigate(false);
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Keep-screen-on is always cleared on pause. onResume adds it back if the daf tab is still
     * current.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Do we have to keep the screen on?
        CardConfig pageInfo = null;
        // setupTabs always adds Listen first, so a single-tab pager holds only Listen and needs no
        // check.
        if (pagerAdapter != null && pagerAdapter.getCount() > 1 && binding != null) {
            int index = binding.viewPager.getCurrentItem();
            pageInfo = pagerAdapter.getPageInfo(index);
        }
        if (pageInfo != null && pageInfo.id == TAB_DAF && getActivity() != null && getActivity().getWindow() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onSaveInstanceState(@androidx.annotation.NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // currentSource is null if the daf page never bound; the restored startDaf is then null
        // and DafPage falls back to its default amud.
        outState.putString("startDaf", currentSource);
    }

    /**
     * Order matters: the saved amud and the item are restored before the view model and observers
     * are set up, and loadItems runs last. A new view therefore always rebuilds the tabs and rows.
     */
    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load if we have saved state.
        if (savedInstanceState != null) {
            startDaf = savedInstanceState.getString("startDaf");
        }

        if (item == null) {
            restoreArguments();
        }

        viewModel = new ViewModelProvider(this).get(DetailViewModel.class);
        viewModel.loading.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                // Tab-bar visibility is decided here as well: the bar is shown only when the
                // adapter has more than one tab, and this is checked again each time loading
                // changes.
                binding.loadingOverlay.getRoot().setVisibility(loading != null && loading ? View.VISIBLE : View.GONE);
                if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                    binding.tabLayout.setVisibility(View.VISIBLE);
                } else {
                    binding.tabLayout.setVisibility(View.GONE);
                }
            }
        });

        // This second listener passes the selection to the adapter, which binds the page and
        // updates keep-screen-on. No selection event fires for the initial position 0, but that
        // page is always Listen, which needs no onBind.
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
                    pagerAdapter.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        loadItems();
    }

    /**
     * Returns the item's key, or null while the item is still unresolved.
     */
    public String getItemId() {
        return item == null ? null : item.getKey();
    }

    /**
     * Only sets the flag. DafPage's fullscreen observer applies the layout change, and
     * onBackPressed clears the flag again.
     */
    public void showFullscreen() {
        viewModel.fullscreen.setValue(true);
    }

    @androidx.annotation.NonNull
    @Override
    public String getPageName() {
        return "FragmentDetail";
    }

    /**
     * Pager adapter
     */
    private class TabPagerAdapter extends BasePagerAdapter {
        final ArrayList<CardConfig> items;
        final HashMap<Integer, CardHolder> loadedPages = new HashMap<>();
        private Integer pendingPage;

        public TabPagerAdapter(ArrayList<CardConfig> items) {
            this.items = items;
        }

        @Override
        public View instantiatePage(int position, ViewGroup container) {
            CardConfig config = items.get(position);
            CardHolder page;
            // The page type is chosen by tab id; an unknown id falls through to the list page.
            switch (config.id) {
                // Video?
                case TAB_WATCH:
                    page = new VimeoPage(config, container);
                    break;

                case TAB_NOTES:
                    page = new DocViewerPage(config, container);
                    break;

                case TAB_DAF:
                    page = new DafPage(config, container);
                    break;

                case TAB_LISTEN:
                default:
                    page = new ListPage(config, container);
                    break;
            }
            // The page is recorded before any binding, so findPage and onPageSelected can see it
            // from then on.
            loadedPages.put(position, page);
            if (pendingPage != null && pendingPage.equals(position)) {
                page.onBind();
            }
            return page.getView();
        }

        /**
         * A linear scan of the created pages, comparing tab ids. It returns null if no page with
         * that id has been instantiated.
         */
        public CardHolder findPage(int pageId) {
            CardHolder page = null;
            for (Integer index : loadedPages.keySet()) {
                CardHolder current = loadedPages.get(index);
                if (current != null && current.getConfig() != null && current.getConfig().id == pageId) {
                    page = current;
                    break;
                }
            }
            return page;
        }

        /**
         * An existing page is bound now. Otherwise the position is remembered, and instantiatePage
         * binds it on creation. onBind can run many times; the web and daf pages guard their
         * one-time work with their loaded flags.
         */
        public void onPageSelected(int position) {
            CardHolder page = loadedPages.get(position);
            if (page != null) {
                page.onBind();
                pendingPage = null;
            } else {
                pendingPage = position;
            }
            if (getActivity() != null && getActivity().getWindow() != null) {
                // Keep-screen-on is set only while the selected, already-created page is the daf
                // page. Every other selection, including a still-pending one, clears it.
                if (page != null && page.getConfig().id == TAB_DAF ) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }

        /**
         * No bounds check; the only caller passes the pager's current item.
         */
        public CardConfig getPageInfo(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            CardConfig item = items.get(position);
            return item.title;
        }
    }

    /**
     * Chrome client that shows full-screen video in the activity's video container.
     */
    private class VideoChromeClient extends WebChromeClient {
        private CustomViewCallback customViewCallback;
        private View customView;

        /**
         * Empties and hides the container, forgets the view, then uses the stored callback to tell
         * the WebView that the custom view is gone.
         */
        @Override
        public void onHideCustomView() {
            Activity activity = getActivity();
            if (activity instanceof ActivityMain) {
                FrameLayout container = activity.findViewById(R.id.videoContainer);
                if (container != null) {
                    container.removeAllViews();
                    container.setVisibility(View.GONE);
                }
            }
            customView = null;
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while a view is already displayed hides the current one
            // instead of showing the new one.
            if (customView != null) {
                onHideCustomView();
            } else {
                customView = view;
                customViewCallback = callback;

                Activity activity = getActivity();
                if (activity instanceof ActivityMain) {
                    FrameLayout container = activity.findViewById(R.id.videoContainer);
                    if (container != null) {
                        container.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        container.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * List viewer
     */
    private class ListPage extends CardHolder {
        private RecyclerView recyclerView;

        public ListPage(CardConfig config, ViewGroup container) {
            super(config, container);
        }

        @androidx.annotation.NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            recyclerView = (RecyclerView) inflater.inflate(R.layout.view_recycler_view, container, false);
            viewModel.items.observe(getViewLifecycleOwner(), items -> {
                if (adapter == null || recyclerView.getAdapter() == null) {
                    adapter = new ItemAdapter<>(items);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(items);
                }
            });
            return recyclerView;
        }
    }

    /**
     * Google doc viewer
     */
    private class DocViewerPage extends CardHolder implements LoadingWidget.OnRetryListener {
        private WebViewEmbedBinding binding;
        private boolean loaded;

        public DocViewerPage(CardConfig config, ViewGroup container) {
            super(config, container);
        }

        @SuppressLint("SetJavaScriptEnabled")
        @androidx.annotation.NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            this.binding = WebViewEmbedBinding.inflate(inflater, container, false);
            binding.loadingWidget.setOnRetryListener(this);
            return binding.getRoot();
        }

        @Override
        public void onRetry() {
            loaded = false;
            onBind();
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onBind() {
            super.onBind();

            if (!loaded) {
                binding.webView.getSettings().setSupportZoom(true);
                binding.webView.getSettings().setJavaScriptEnabled(true);
                binding.webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // about:blank is loaded on errors, so its own finish must not hide the
                        // error state.
                        if (!"about:blank".equals(url)) {
                            binding.loadingWidget.hide();
                        }
                    }

                    // Every link followed inside the viewer is handed to IntentUtils.openUrl
                    // instead of loading in this WebView.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        IntentUtils.openUrl(view.getContext(), url);
                        return true;
                    }

                    // On an error the WebView is cleared to about:blank and the widget shows its
                    // error state, from which onRetry reloads.
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        view.loadUrl("about:blank");
                        binding.loadingWidget.showErrorState();
                    }
                });
                WebChromeClient client = new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        RBLog.log("FragmentDetail", consoleMessage.toString());
                        return super.onConsoleMessage(consoleMessage);
                    }
                };
                binding.webView.setWebChromeClient(client);
                String url = item.getPdfUrl();

                // Google Doc Viewer
                try {
                    binding.loadingWidget.showLoading();
                    // The PDF url is percent-encoded into the url query parameter. The catch
                    // exists only because URLEncoder.encode declares the checked exception for the
                    // charset name.
                    binding.webView.loadUrl("https://docs.google.com/gview?embedded=true&rm=minimal&url=" + URLEncoder.encode(url, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    binding.loadingWidget.showErrorState();
                    RBLog.logError("FragmentDetail", e);
                }
            }
            // loaded is set even after an error; only onRetry resets it.
            loaded = true;
        }
    }

    /**
     * Vimeo viewer
     */
    private class VimeoPage extends CardHolder implements LoadingWidget.OnRetryListener {
        private WebViewEmbedBinding binding;
        private boolean loaded;

        public VimeoPage(CardConfig config, ViewGroup container) {
            super(config, container);
        }

        @androidx.annotation.NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            this.binding = WebViewEmbedBinding.inflate(inflater, container, false);
            binding.loadingWidget.setOnRetryListener(this);
            return binding.getRoot();
        }

        @Override
        public void onRetry() {
            loaded = false;
            onBind();
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onBind() {
            super.onBind();
            if (!loaded) {
                String videoUrl = item.getVideoUrl();
                String[] fields = videoUrl == null ? null : videoUrl.split(":");
                String type = CommonUtils.getArrayItem(fields, 0);
                String videoId = CommonUtils.getArrayItem(fields, CommonUtils.lengthOf(fields) - 1);

                // Setup the player.
                if ("vimeo".equals(type)) {
                    // Each %% in the format becomes a literal % in the CSS, and videoId is the
                    // only argument, placed into the player src.
                    String frame = String.format("<div style=\"position:fixed; left:0; width:100%%; top:0; height:100%%;\"><iframe style=\"display: block; width:100%%; height:100%%\" src=\"https://player.vimeo.com/video/%s\" frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe></div>", videoId);
                    binding.webView.getSettings().setJavaScriptEnabled(true);
                    binding.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                    binding.webView.getSettings().setAllowContentAccess(true);
                    binding.webView.getSettings().setDomStorageEnabled(true);
                    // shouldOverrideUrlLoading sends every navigation to IntentUtils.openUrl, so
                    // only the loaded frame renders here.
                    binding.webView.setWebViewClient(new WebViewClient() {
                        // Errors only set this flag. The page is replaced with about:blank in
                        // onPageFinished, after the load has ended, and the flag is cleared so the
                        // blank page's own finish loads nothing more.
                        private boolean failed;

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            if (failed) {
                                failed = false;
                                view.loadUrl("about:blank");
                                binding.loadingWidget.showErrorState();
                            } else if (!"about:blank".equals(url)) {
                                binding.loadingWidget.hide();
                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            super.onReceivedError(view, errorCode, description, failingUrl);
                            failed = true;
                        }

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                            super.onReceivedHttpError(view, request, errorResponse);
                            failed = true;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            IntentUtils.openUrl(view.getContext(), url);
                            return true;
                        }
                    });
                    // The chrome client is also kept in the fragment's videoClient field, so a
                    // back press can close the player's full-screen view.
                    videoClient = new VideoChromeClient() {
                        @Override
                        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                            RBLog.log("FragmentDetail", consoleMessage.toString());
                            return super.onConsoleMessage(consoleMessage);
                        }
                    };
                    binding.webView.setWebChromeClient(videoClient);
                    // Without a network the page goes straight to the error state; the retry
                    // button then runs onBind again.
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        binding.loadingWidget.showLoading();
                        binding.webView.loadData(frame, "text/html", "UTF-8");
                    } else {
                        binding.webView.loadUrl("about:blank");
                        binding.loadingWidget.showErrorState();
                    }
                } else {
                    binding.webView.loadUrl("about:blank");
                    binding.loadingWidget.showErrorState();
                }
            }
            // Set on every branch, so the player is only set up again after onRetry.
            loaded = true;
        }
    }

    /**
     * Predicate used by selectPage to find a tab by its id.
     */
    private static boolean matchesPage(int page, CardConfig item) {
        return item.id == page;
    }

    /**
     * loading starts true, so the overlay shows until the first load finishes. fullscreen starts
     * false. items stays empty until loadItems publishes the rows.
     */
    public static class DetailViewModel extends ViewModel {
        public MutableLiveData<Boolean> loading = new MutableLiveData<>(true);
        public MutableLiveData<Boolean> fullscreen = new MutableLiveData<>(false);
        public MutableLiveData<ArrayList<ListItem<? extends BaseViewHolder>>> items = new MutableLiveData<>();
    }

    /**
     * Shows the daf through DafWidget, one amud (source) at a time. currentSource is shared with
     * the fragment for saved state. The amud changes through the next/previous buttons, the
     * fullscreen menu actions and playback position. Hotpoint data (dafInfo) arrives through
     * onDafLoaded and drives the highlights.
     */
    public class DafPage extends CardHolder {
        private PageViewDafBinding binding;
        private DafWidget widget;
        private String dafId;
        private HotpointLoader dafLoader;
        private boolean loaded;
        private PageResponse dafInfo;
        private String lastSource;

        public DafPage(CardConfig config, ViewGroup container) {
            super(config, container);
        }

        /**
         * Asks PribeMex for the neighbouring amud of currentSource within dafId.
         */
        private void navigate(boolean next) {
            String newDaf;
            if (next) {
                newDaf = PribeMex.getNextDaf(dafId, currentSource);
            } else {
                newDaf = PribeMex.getPreviousDaf(dafId, currentSource);
            }
            // A null result from PribeMex leaves the current amud unchanged.
            if (newDaf != null) {
                setSource(newDaf);
            }
        }

        /**
         * currentSource is updated before the widget, so saved state and the next navigate see the
         * new amud. The item id is passed only for a DafItem.
         */
        private void setSource(String source) {
            currentSource = source;
            widget.setDaf(dafId, source, item instanceof DafItem ? item.getId() : null, dafInfo);
        }

        @NonNull
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container) {
            binding = PageViewDafBinding.inflate(inflater, container, false);
            return binding.getRoot();
        }

        @Override
        public void onBind() {
            super.onBind();
            // One-time setup, guarded by loaded. The DafItem casts below hold because setupTabs
            // adds the daf tab only for a DafItem.
            if (!loaded) {
                // Called for its side effect; the instance itself is not needed here.
                DatabaseHelper.getInstance(getActivity());
                ImageDiskCache diskCache = ImageDiskCache.getInstance(getActivity());

                widget = binding.dafWidget;
                widget.setDependencies((DafItem) item, diskCache, FragmentDetail.this, FragmentDetail.this.binding.viewPager);

                dafId = ((DafItem) item).prefix;
                // A saved amud wins. Otherwise the page opens on side "a" of the item's seq, for
                // example seq 12 gives "12a".
                if (startDaf == null) {
                    startDaf = ((DafItem) item).seq + "a";
                }
                setSource(startDaf);

                binding.nextButton.setOnClickListener(this::onNextClick);
                binding.prevButton.setOnClickListener(this::onPrevClick);

                // In full screen the tab bar, actions and credit are hidden, swiping is disabled,
                // and the card loses its corner radius and margins. Leaving restores a 4 dp radius
                // and margin, which is 8 px at density 2.0. invalidateOptionsMenu makes
                // onCreateOptionsMenu swap between the share and fullscreen menus.
                viewModel.fullscreen.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean fullscreen) {
                        if (CommonUtils.toBoolean(fullscreen)) {
                            // Ensure full screen
                            Activity activity = getActivity();
                            if (activity instanceof ActivityMain) {
                                ((ActivityMain) activity).hideNavigation();
                                activity.invalidateOptionsMenu();
                            }
                            FragmentDetail.this.binding.tabLayout.setVisibility(View.GONE);
                            FragmentDetail.this.binding.viewPager.setSwipeEnabled(false);
                            binding.actions.setVisibility(View.GONE);
                            binding.credit.setVisibility(View.GONE);
                            binding.dafCard.setRadius(0);
                            ViewGroup.LayoutParams params = binding.dafCard.getLayoutParams();
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                            marginParams.leftMargin = marginParams.rightMargin = marginParams.topMargin = marginParams.bottomMargin = 0;
                            // The margins are changed on the existing params object, and setting
                            // it back makes the layout apply them.
                            binding.dafCard.setLayoutParams(params);
                            // Hide the zoom button.
                            widget.findViewById(R.id.btnZoom).setVisibility(View.GONE);
                        } else {
                            // Exit full screen
                            Activity activity = getActivity();
                            if (activity instanceof ActivityMain) {
                                ((ActivityMain) activity).showNavigation();
                                activity.invalidateOptionsMenu();
                            }
                            FragmentDetail.this.binding.tabLayout.setVisibility(View.VISIBLE);
                            FragmentDetail.this.binding.viewPager.setSwipeEnabled(true);
                            binding.actions.setVisibility(View.VISIBLE);
                            binding.credit.setVisibility(View.VISIBLE);
                            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                            binding.dafCard.setRadius(margin);
                            ViewGroup.LayoutParams params = binding.dafCard.getLayoutParams();
                            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                            marginParams.leftMargin = marginParams.rightMargin = marginParams.topMargin = marginParams.bottomMargin = margin;
                            binding.dafCard.setLayoutParams(params);
                            widget.findViewById(R.id.btnZoom).setVisibility(View.VISIBLE);
                        }
                    }
                });

                // If this is a daf item, register for highlights.
                String sourceId = null;
                if (item instanceof DafItem) {
                    sourceId = item.getId();

                    // Follow the playback position to highlight the section being played.
                    MediaRxBus.snapshotSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.rxjava3.core.Observer<OptionalCompat<MediaRxBus.PlaybackSnapshot>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addDisposable(d);
                        }

                        @Override
                        public void onNext(OptionalCompat<MediaRxBus.PlaybackSnapshot> response) {
                            // Only handle snapshots once the page info and widget are ready.
                            if (dafInfo == null || widget == null) {
                                return;
                            }
                            MediaRxBus.PlaybackSnapshot snapshot = response.orElseNull();
                            BaseItem current = MediaRxBus.getCurrentItem();
                            // Snapshots are ignored unless the item playing has the same key as
                            // this screen's item.
                            if (snapshot == null || item == null || current == null || !item.getKey().equals(current.getKey())) {
                                return;
                            }
                            if (dafInfo == null || dafInfo.summaries == null) {
                                return;
                            }

                            // See if our current source or id matches.
                            boolean changed = false;
                            PageResponse.PageSummary newPage = null;
                            for (PageResponse.PageSummary page : dafInfo.summaries) {
                                boolean old = page.highlighted;
                                // Start and end are multiplied by 1000 to compare with
                                // snapshot.position. Example: a summary with start 60 and end 120
                                // is highlighted for position 90000 but not for 120000, since the
                                // end is exclusive. Only summaries whose tractate equals dafId can
                                // match, and if several match, newPage is the last one.
                                page.highlighted = CommonUtils.equalsNullSafe(page.tractate, dafId) && page.getStart() * 1000L <= snapshot.position && page.getEnd() * 1000L > snapshot.position;
                                if (page.highlighted) {
                                    newPage = page;
                                }
                                if (!changed && old != page.highlighted) {
                                    changed = true;
                                }
                            }

                            // Nothing is redrawn unless some highlight flag flipped. If the
                            // highlighted summary is on a different amud, the widget switches to
                            // that folio; otherwise, including when nothing is highlighted any
                            // more, the highlights are prepared again.
                            if (changed) {
                                if (newPage != null && currentSource != null && !currentSource.equals(newPage.folio)) {
                                    setSource(newPage.folio);
                                } else {
                                    widget.prepareHighlights(dafInfo);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                }

                // Runs once per page instance because of the loaded guard. Any earlier loader is
                // cancelled and dropped before a new one starts for the current sourceId, which is
                // remembered in lastSource.
                if (dafInfo == null || (sourceId != null && !sourceId.equals(lastSource))) {
                    if (dafLoader != null) {
                        dafLoader.cancel(true);
                        dafLoader = null;
                    }
                    lastSource = sourceId;
                    dafLoader = new HotpointLoader();
                    dafLoader.load(getContext(), this, sourceId);
                }

                loaded = true;
            }
        }

        /**
         * Called back by the HotpointLoader started in onBind. An empty response leaves dafInfo
         * null, so playback snapshots keep being ignored.
         */
        public void onDafLoaded(HotpointLoader hotpointLoader, OptionalCompat<PageResponse> response) {
            dafInfo = response.orElse(null);
            if (dafInfo != null) {
                widget.prepareHighlights(dafInfo);
            }
        }

        /**
         * The next and previous buttons share navigate with the fullscreen menu actions.
         */
        private void onNextClick(View view) {
            navigate(true);
        }

        private void onPrevClick(View view) {
            navigate(false);
        }
    }
}
