/*
 * Runs the app's single activity. A splash comes first, then a bottom tab bar whose selection puts
 * a new TabHostFragment in the container, and each tab opens further screens on that host's child
 * back stack. Fragment lifecycle callbacks, including those of child fragments, call updateToolbar
 * on every resume, so the toolbar, tab bar and collapsed player bar always follow the screen
 * shown. MediaRxBus subjects drive the player bar's text and play icon. The item actions
 * (favorite, download, complete) each change the item, then emit it on eventSubject so observers
 * can refresh.
 */
package com.dradavan.app.activity;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.LkwdApp;
import com.dradavan.app.fragment.FragmentSplash;
import com.dradavan.app.streamer.MediaRxBus;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.BaseActivity;
import app.FragmentHost;
import app.TransitionOptions;
import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.fragment.AboutFragment;
import app.fragment.BaseFragment;
import app.fragment.FragmentDetail;
import app.fragment.HomeFragment;
import app.fragment.MyStuffFragment;
import app.fragment.PribeMexFragment;
import app.fragment.ReidBitesFragment;
import app.fragment.SearchFragment;
import app.list.adapter.ItemAdapter;
import app.list.items.ListItem;
import app.pribemex.DafProgress;
import app.task.AppUpdater;
import app.task.DownloadStateTask;
import app.task.FavoriteUpdateTask;
import app.task.PageUpdate;
import app.ui.binding.ControlsBinding;
import app.util.CommonUtils;
import app.util.IntentUtils;
import app.util.OptionalCompat;
import app.weldaro.NowPlayingItem;
import model.BaseItem;
import model.DafItem;

/**
 * The launcher activity: the splash, then the tabs, each a {@link TabHostFragment} whose screens
 * navigate forward on its own back stack; the toolbar follows the screen shown, and the player
 * panel, or the bar it collapses to above the tabs, shows the item playing.
 */
public class ActivityMain extends BaseActivity {

	/**
	 * Its visibility is an input to updatePlayerBar, so anything that changes it must call
	 * updatePlayerBar afterwards.
	 */
	private BottomNavigationView bottomNavigation;
	/**
	 * The expanded player: a list with a single NowPlayingItem row. While it is VISIBLE, the
	 * collapsed bar is hidden and back collapses it.
	 */
	private RecyclerView playerPanel;
	private ControlsBinding playerBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		bottomNavigation = findViewById(R.id.bottomNavigation);
		playerPanel = findViewById(R.id.playerPanel);
		playerPanel.setLayoutManager(new LinearLayoutManager(this));
		playerPanel.setAdapter(new ItemAdapter<ListItem>(Collections.singletonList(new NowPlayingItem(this))));
		playerBar = ControlsBinding.bind(findViewById(R.id.playerBar));
		playerBar.getRoot().setOnClickListener(v -> expandPlayer());
		playerBar.playButton.setOnClickListener(v -> MediaRxBus.togglePlayPause(this));
		playerBar.moreButton.setOnClickListener(this::showMoreMenuForCurrent);
		// Every queue change refreshes the bar from the current item; a null item clears both
		// texts, and updatePlayerBar then hides the bar.
		addDisposable(MediaRxBus.queueSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(queue -> {
			BaseItem item = MediaRxBus.getCurrentItem();
			playerBar.titleView.setText(item == null ? null : item.getDisplayTitle());
			playerBar.subtitleView.setText(item == null ? null : item.getAuthor());
			updatePlayerBar();
		}));
		// The pause icon shows only when a snapshot is present and playWhenReady is set; an empty
		// snapshot shows play.
		addDisposable(MediaRxBus.snapshotSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(snapshot ->
				playerBar.playButton.setImageResource(snapshot.isPresent() && snapshot.get().playWhenReady
						? R.drawable.new_player_pause : R.drawable.new_player_play)));
		bottomNavigation.setOnNavigationItemSelectedListener(item -> {
			showTab(item.getItemId());
			return true;
		});
		// The true flag makes this fire for nested fragments too, so screens inside a tab's child
		// manager also update the toolbar.
		getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
				updateToolbar();
			}
		}, true);
		// A tapped page summary plays its page from the summary's start.
		addDisposable(PageUpdate.events.subscribe(update -> {
			BaseItem current = MediaRxBus.getCurrentItem();
			// The 1000L literal makes the product a long, so a large start cannot overflow int; a
			// start of 90 gives 90000.
			long start = update.summary.getStart() * 1000L;
			// If the summary's page is already current, the player seeks within it instead of
			// replacing the queue.
			if (current != null && current.getKey().equals(update.page.getKey()))
				MediaRxBus.seekTo(this, start);
			else
				MediaRxBus.playQueue(this, new ArrayList<>(Collections.singletonList(update.page)), 0, true, start);
		}));
		// Only on first creation: after recreation the fragment manager restores the fragments,
		// and the launch message is not shown again.
		if (savedInstanceState == null) {
			// The splash shows the sponsor text until the update on start has a result (or for a few
			// seconds when none runs), then the first tab replaces it.
			navigateTo(getContainerId(), new FragmentSplash(), new TransitionOptions().setAddToBackStack(false));
			// Results are mapped to 0L to match the timer's Long type. firstElement takes
			// whichever fires first and drops the other. Selecting tab_home goes through the
			// navigation listener, so showTab builds the first tab.
			addDisposable(AppUpdater.updateResults.map(result -> 0L).mergeWith(Observable.timer(5, TimeUnit.SECONDS))
					.firstElement().observeOn(AndroidSchedulers.mainThread())
					.subscribe(x -> bottomNavigation.setSelectedItemId(R.id.tab_home)));
			showMessage(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that later getIntent calls return the newest intent, not the launch one.
		setIntent(intent);
		showMessage(intent);
	}

	/** A tapped push message (LkwdMessagingService): opens its url, or else shows its title and text. */
	private void showMessage(Intent intent) {
		String url = intent.getStringExtra("url");
		// A url wins over title and text. With none of the three extras, as on a plain launch,
		// nothing is shown.
		if (!TextUtils.isEmpty(url))
			IntentUtils.openUrl(this, url);
		else if (intent.hasExtra("title") || intent.hasExtra("text"))
			new AlertDialog.Builder(this).setTitle(intent.getStringExtra("title")).setMessage(intent.getStringExtra("text"))
					.setPositiveButton(android.R.string.ok, null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// setBackground(false) here pairs with setBackground(true) in onStop.
		AppUpdater.updateIfNeeded(this);
		LkwdApp.from(this).setBackground(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LkwdApp.from(this).setBackground(true);
	}

	@NonNull
	@Override
	public String getScreenName() {
		return "ActivityMain";
	}

	@Override
	public int getContainerId() {
		return R.id.container;
	}

	private void showTab(int tabId) {
		// Each selection builds a fresh host for the tab, added without a back stack entry and
		// with no transition.
		navigateTo(getContainerId(), TabHostFragment.newInstance(tabId), new TransitionOptions().setAddToBackStack(false).setTransition(TransitionOptions.Transition.NONE));
	}

	@Nullable
	private TabHostFragment getTabHost() {
		// getCurrentFragment returns app.BaseFragment, not the imported app.fragment.BaseFragment.
		app.BaseFragment current = getCurrentFragment();
		return current instanceof TabHostFragment ? (TabHostFragment) current : null;
	}

	@Nullable
	private BaseFragment getShownScreen() {
		TabHostFragment host = getTabHost();
		// Without a tab host, as on the splash, the current fragment itself is treated as the
		// screen.
		Fragment shown = host == null ? getCurrentFragment() : host.getHostedFragment();
		return shown instanceof BaseFragment ? (BaseFragment) shown : null;
	}

	private void updateToolbar() {
		BaseFragment screen = getShownScreen();
		ActionBar actionBar = getSupportActionBar();
		// With no matching screen or no action bar, the toolbar is left as it was.
		if (screen == null || actionBar == null)
			return;
		CharSequence title = screen.getTitle(this);
		actionBar.setTitle(title == null ? getString(R.string.app_name) : title);
		// The up arrow shows only for a non-top-level screen in a tab whose child stack has
		// entries.
		actionBar.setDisplayHomeAsUpEnabled(!screen.isTopLevel() && getTabHost() != null && getTabHost().isBackStackEnabled());
		// The search screen shows its own bar in place of the toolbar.
		if (screen.isSearchVisible())
			actionBar.hide();
		else
			actionBar.show();
		// The tabs show only inside a tab host and for navigable screens. This must precede
		// updatePlayerBar, which reads this visibility.
		bottomNavigation.setVisibility(screen.isNavigable() && getTabHost() != null ? View.VISIBLE : View.GONE);
		updatePlayerBar();
		invalidateOptionsMenu();
	}

	/** The collapsed player shows above the tabs while the queue has an item and the panel is collapsed. */
	private void updatePlayerBar() {
		// All three must hold: with the panel expanded, or the tabs gone, the bar stays hidden
		// even while an item plays.
		boolean show = MediaRxBus.getCurrentItem() != null && playerPanel.getVisibility() != View.VISIBLE
				&& bottomNavigation.getVisibility() == View.VISIBLE;
		playerBar.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			openSearch(null);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up is routed through onBackPressed, so an expanded panel collapses before any screen is
		// left.
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// The order matters: first the expanded panel, then the screen's own back handling, and
		// only then the default behaviour.
		if (playerPanel.getVisibility() == View.VISIBLE) {
			collapsePlayer();
			return;
		}
		BaseFragment screen = getShownScreen();
		if (screen != null && screen.onBackPressed())
			return;
		super.onBackPressed();
	}

	@Override
	protected boolean popBackStack() {
		TabHostFragment host = getTabHost();
		// A false result means nothing was popped: no tab host, or the tab already shows its first
		// screen.
		if (host == null || host.getChildFragmentManager().getBackStackEntryCount() == 0)
			return false;
		host.getChildFragmentManager().popBackStack();
		return true;
	}

	/** Shows a screen forward on the current tab's back stack. */
	private void showScreen(Fragment fragment) {
		TabHostFragment host = getTabHost();
		// With no tab host, the screen is silently not shown.
		if (host != null)
			navigateTo(R.id.tabContent, fragment, new TransitionOptions().setFragmentManager(host.getChildFragmentManager()));
	}

	public void openSearch(@Nullable CharSequence query) {
		showScreen(SearchFragment.newInstance(query));
	}

	/** Null closes the search; a chosen result plays the results from it, or opens its detail. */
	public void setSearchSelection(@Nullable SearchFragment.SearchSelection selection) {
		// Null pops the tab's stack, which holds the search screen. A selected result plays the
		// whole result list from its position; otherwise the result's detail opens with the others
		// as related items.
		if (selection == null)
			popBackStack();
		else if (selection.selected)
			MediaRxBus.playQueue(this, selection.results, selection.position, true, null);
		else
			showScreen(FragmentDetail.newInstanceWithRelated(selection.item, selection.results, selection.position));
	}

	/** Marks the item complete, or not complete again. */
	public void toggleCompleted(BaseItem item) {
		CatalogProvider provider = CatalogProvider.getInstance(this);
		// Daf pages track progress by prefix and seq; other items by key.
		if (item instanceof DafItem)
			DafProgress.toggleDafCompleted(provider, ((DafItem) item).prefix, ((DafItem) item).seq);
		else
			DafProgress.toggleMediaProgress(provider, item.getKey());
		MediaRxBus.eventSubject.onNext(OptionalCompat.of(item));
	}

	public void playItemNow(BaseItem item) {
		ArrayList<BaseItem> queue = new ArrayList<>();
		queue.add(item);
		MediaRxBus.playQueue(this, queue, 0, true, null);
	}

	public void toggleFavorite(BaseItem item) {
		// The in-memory item is flipped first, then the database task runs, then observers are
		// told; a null or false value becomes true.
		boolean isFavorite = !CommonUtils.toBoolean(item.isFavorite());
		item.setFavorite(isFavorite);
		new FavoriteUpdateTask(DatabaseHelper.getInstance(this)).execute(item.getType(), item.getId(), Boolean.toString(isFavorite));
		MediaRxBus.eventSubject.onNext(OptionalCompat.of(item));
	}

	public void shareItem(BaseItem item) {
		IntentUtils.shareText(this, String.valueOf(item.getDisplayTitle()), item.getShareUrl());
	}

	/** Downloads the item's audio with the system download manager and stores the download's id. */
	public void downloadItem(BaseItem item) {
		DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		// Only spaces are escaped before parsing. The file is named type-id.mp3 in the app's
		// external podcasts folder, so a type of 2 and an id of 15 give 2-15.mp3.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getAudioUrl().replaceAll(" ", "%20")))
				.setTitle(item.getDisplayTitle())
				.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_PODCASTS, item.getType() + "-" + item.getId() + ".mp3");
		// The id returned by enqueue is kept on the item and saved through DownloadStateTask so
		// the download can be found again.
		long downloadId = dm.enqueue(request);
		item.setDownloaded(downloadId);
		new DownloadStateTask(DatabaseHelper.getInstance(this)).execute(item.getType(), item.getId(), Long.toString(downloadId));
		MediaRxBus.eventSubject.onNext(OptionalCompat.of(item));
	}

	public void expandPlayer() {
		playerPanel.setVisibility(View.VISIBLE);
		updatePlayerBar();
	}

	public void collapsePlayer() {
		playerPanel.setVisibility(View.GONE);
		updatePlayerBar();
	}

	/**
	 * Hides the toolbar, tabs and expanded panel together; showNavigation restores them from the
	 * shown screen through updateToolbar.
	 */
	public void hideNavigation() {
		if (getSupportActionBar() != null)
			getSupportActionBar().hide();
		bottomNavigation.setVisibility(View.GONE);
		playerPanel.setVisibility(View.GONE);
		updatePlayerBar();
	}

	public void showNavigation() {
		updateToolbar();
	}

	/** The player panel's download button. */
	public void downloadCurrentItem() {
		BaseItem item = MediaRxBus.getCurrentItem();
		if (item != null)
			downloadItem(item);
	}

	public void toggleCurrentFavorite() {
		BaseItem item = MediaRxBus.getCurrentItem();
		if (item != null)
			toggleFavorite(item);
	}

	public void shareCurrent() {
		BaseItem item = MediaRxBus.getCurrentItem();
		if (item != null)
			shareItem(item);
	}

	/** The player panel's more menu: the playing item's detail, or its mark complete. */
	public void showMoreMenuForCurrent(View anchor) {
		// The item is captured now, so both menu actions act on it even if the queue changes
		// before a tap.
		BaseItem item = MediaRxBus.getCurrentItem();
		if (item == null)
			return;
		PopupMenu menu = new PopupMenu(this, anchor);
		menu.getMenu().add(R.string.open_detail).setOnMenuItemClickListener(m -> {
			collapsePlayer();
			showScreen(FragmentDetail.newInstanceOf(item));
			return true;
		});
		menu.getMenu().add(R.string.mark_complete).setOnMenuItemClickListener(m -> {
			toggleCompleted(item);
			return true;
		});
		menu.show();
	}

	/** One tab: its first screen, then the screens opened from it on its own back stack. */
	public static class TabHostFragment extends BaseFragment implements FragmentHost {

		/**
		 * The tab id lives in the arguments so it survives recreation; createRoot and getPageName
		 * both read it back.
		 */
		static TabHostFragment newInstance(int tabId) {
			TabHostFragment host = new TabHostFragment();
			Bundle args = new Bundle();
			args.putInt("tab", tabId);
			host.setArguments(args);
			return host;
		}

		@Nullable
		@Override
		public View onCreateView(@NonNull android.view.LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// The view is built in code and given the tabContent id, which every screen of this
			// tab uses as its container.
			FrameLayout content = new FrameLayout(inflater.getContext());
			content.setId(R.id.tabContent);
			return content;
		}

		@Override
		public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Only on first creation; a restored child manager keeps the screens it already had.
			if (savedInstanceState == null) {
				BaseFragment root = createRoot(requireArguments().getInt("tab"));
				root.setContainerId(R.id.tabContent);
				// commitNow puts the root in place at once, so getHostedFragment finds it straight
				// after this call.
				getChildFragmentManager().beginTransaction().replace(R.id.tabContent, root).commitNow();
			}
		}

		private static BaseFragment createRoot(int tabId) {
			// Any id not matched below falls through to PribeMexFragment.
			if (tabId == R.id.tab_home)
				return new HomeFragment();
			if (tabId == R.id.tab_reid_bites)
				return new ReidBitesFragment();
			if (tabId == R.id.tab_my_stuff)
				return MyStuffFragment.newInstance(null);
			if (tabId == R.id.tab_about)
				return new AboutFragment();
			return new PribeMexFragment();
		}

		@Override
		public Fragment getHostedFragment() {
			// The isAdded check avoids asking for a child fragment manager before attachment or
			// after detachment; null is returned then.
			return isAdded() ? getChildFragmentManager().findFragmentById(R.id.tabContent) : null;
		}

		@Override
		public boolean isBackStackEnabled() {
			// True only while the child stack has entries, which is when updateToolbar offers the
			// up arrow.
			return isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0;
		}

		@NonNull
		@Override
		public String getPageName() {
			return "Tab" + requireArguments().getInt("tab");
		}
	}
}
