/*
 * Drives the app under Robolectric. Before each test, the catalog data files are edited, the
 * update task syncs them, the main activity is launched and the Daf Yomi tab is opened. Each test
 * then moves through the screens by tapping rows, tabs and menu items. It waits on conditions
 * through waitFor, since screens fill in after the tap. Helpers find views on the current screen:
 * calendar days, detail tabs, WebViews and the page bitmap of the daf widget, whose pixels show
 * whether a summary is highlighted. The media tests install the media-session shadows, so playback
 * state can be read through the app's MediaController.
 */
package app.fragment;

import static com.dradavan.app.AppHost.click;
import static com.dradavan.app.AppHost.dafTitle;
import static com.dradavan.app.AppHost.find;
import static com.dradavan.app.AppHost.findText;
import static com.dradavan.app.AppHost.idle;
import static com.dradavan.app.AppHost.row;
import static com.dradavan.app.AppHost.rows;
import static com.dradavan.app.AppHost.screen;
import static com.dradavan.app.AppHost.tab;
import static com.dradavan.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.pribemex.DafProgress;
import app.pribemex.ImageDiskCache;
import app.task.AppUpdater;
import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.AppHost;
import com.dradavan.app.LkwdApp;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;
import com.dradavan.app.streamer.MediaSessionServiceShadows;
import com.dradavan.app.widgets.DafCalendar;
import com.dradavan.app.widgets.DafCalendarDay;
import com.dradavan.app.widgets.DafWidget;
import com.dradavan.app.widgets.ImageViewTouchWithTapListener;
import com.dradavan.app.widgets.LoadingWidget;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Daf screens, each reached from ActivityMain's tabs, with the catalog synced
 * from the stand-in content server. Its data here gives Erchin 29 a video and notes, its audio
 * 30 s, and adds a category with nothing in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DafScreensTest {
  /**
   * Written into Erchin 29's row in setup, then checked inside the URL the Notes tab loads.
   */
  private static final String PDF = "http://127.0.0.1/notes/erchin-29.pdf";

  /**
   * Supplies the data folder, the server's request log, the activity controller and the view
   * helpers that the tests use.
   */
  @Rule public final AppHost host = new AppHost(true);
  private ActivityMain activity;

  @Before
  public void syncAndLaunch() throws Exception {
    Path data = host.data;
    Path daf = data.resolve("daf.tsv");
    // Two literal replacements in daf.tsv: the length after silence.mp3 goes from 2 to 30, and the
    // Valuations row gains a video id and the PDF in its empty columns. If the file's text no
    // longer matches, the edits simply do not happen.
    Files.writeString(daf, Files.readString(daf).replace("silence.mp3\t2\t", "silence.mp3\t30\t")
        .replace("\tValuations\t\t", "\tValuations\tvimeo:76979871\t" + PDF));
    // Appends a category named Mussar with nothing in it, for the empty-state check in
    // categoryListsItsTree.
    Files.writeString(data.resolve("categories.tsv"), Files.readString(data.resolve("categories.tsv")) + "30\t\tMussar\n");
    // The sync must succeed before launch, so the screens read the edited catalog.
    assertTrue(AppUpdater.runUpdate(RuntimeEnvironment.getApplication()));
    activity = host.launch();
    // The app shows a splash before the home tab, so the Daf Yomi tab is tapped only once home is
    // on screen.
    waitFor("the first tab after the splash", () -> screen(activity) instanceof HomeFragment);
    tab(activity, R.id.tab_daf_yomi);
    // More than one child means the list has laid out its content, so the tests' row lookups can
    // find their targets.
    waitFor("the Daf Yomi tab", () -> screen(activity) instanceof PribeMexFragment && rows(activity) != null && rows(activity).getChildCount() > 1);
  }

  /**
   * The month grid with each day's daf, prev/next month (the previous one synced), go to date,
   * a day opens its detail.
   */
  @Test
  public void calendarShowsTheMonthAndOpensADay() throws Exception {
    click(find(rows(activity), v -> v.getId() == R.id.calendarViewCard));
    DafCalendar calendar = calendar("the calendar");
    TextView title = calendar.findViewById(R.id.monthTitle);
    Calendar now = new GregorianCalendar();
    int dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
    // The title is compared with month(now, 0), formatted the same way the calendar formats it.
    assertEquals(month(now, 0), title.getText().toString());
    DafCalendarDay today = day(calendar, dayOfMonth);
    assertEquals(dafTitle(0), ((TextView) today.findViewById(R.id.dafText)).getText().toString());
    // The cell's alpha reaching 1 is what marks its daf as present in the catalog.
    waitFor("today's daf in the catalog", () -> today.getAlpha() == 1f);

    click(calendar.findViewById(R.id.next_month));
    assertEquals(month(now, 1), title.getText().toString());
    click(calendar.findViewById(R.id.prev_month));
    // Next and then two prevs land one month before now.
    click(calendar.findViewById(R.id.prev_month));
    assertEquals(month(now, -1), title.getText().toString());
    // Day 1 of the previous month must also reach full alpha, showing that month was synced too.
    waitFor("the previous month's dafs", () -> day(calendar, 1).getAlpha() == 1f);

    // Go to date: the picked day's daf opens.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_go_to_date));
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // Picks day 1 of the current month, whose daf lies dayOfMonth − 1 days before today; hence the
    // offset 1 − dayOfMonth, which is −14 on the 15th.
    picker.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForDetail(dafTitle(1 - dayOfMonth));
    activity.onBackPressed();
    DafCalendar shown = calendar("the calendar again");
    // Back from the detail shows the current month, the one the picked date was in, not the month
    // browsed to before.
    assertEquals(month(now, 0), ((TextView) shown.findViewById(R.id.monthTitle)).getText().toString());
    click(day(shown, dayOfMonth));
    waitForDetail(dafTitle(0));
  }

  /** The calendar screen's one row, once CalendarFragment has built it on the io thread. */
  private DafCalendar calendar(String what) {
    Predicate<View> row = v -> v instanceof DafCalendar;
    // Three conditions, because the fragment's view and its row appear after the screen itself.
    waitFor(what, () -> screen(activity) instanceof CalendarFragment && screen(activity).getView() != null
        && find(screen(activity).getView(), row) != null);
    return (DafCalendar) find(screen(activity).getView(), row);
  }

  /** The month this many months from the day's, as the calendar titles it ("December 2026"). */
  private static String month(Calendar day, int months) {
    // Day 1 of the day's month; only month and year reach the title.
    Calendar month = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), 1);
    // add rolls the year, so −1 from a January gives December of the year before.
    month.add(Calendar.MONTH, months);
    // %<tY reuses the same Calendar for the year; the English locale keeps the month name
    // independent of the test machine's locale.
    return String.format(Locale.ENGLISH, "%tB %<tY", month);
  }

  /** A tractate's pages as rows; mark complete, open a page; the "others" tree from About. */
  @Test
  public void tractatePagesMarkAndOpen() throws Exception {
    open("Erchin");
    // Waits for the full row count rather than the first rows, so the later pages are in the list.
    waitFor("the tractate", () -> screen(activity) instanceof MasechtaListFragment && rows(activity) != null && rows(activity).getAdapter() != null && rows(activity).getAdapter().getItemCount() == 33);
    row(activity, "Erchin 2");
    View page = row(activity, "Erchin 29");
    CatalogProvider provider = CatalogProvider.getInstance(activity);
    // Erchin 29 starts unmarked, so the check after the tap shows the button stored the
    // completion.
    assertFalse(DafProgress.isDafCompleted(provider, "erchin", 29));
    click(page.findViewById(R.id.btnMarkComplete));
    assertTrue(DafProgress.isDafCompleted(provider, "erchin", 29));
    // Tapping the page's title text, not its button, opens the detail.
    click(findText(page, "Erchin 29"));
    waitForDetail("Erchin 29");
    activity.onBackPressed();
    waitFor("the tractate again", () -> screen(activity) instanceof MasechtaListFragment);

    tab(activity, R.id.tab_about);
    waitFor("the About tab", () -> screen(activity) instanceof AboutFragment && rows(activity) != null && rows(activity).getChildCount() > 1);
    open("Other Shiurim");
    waitFor("the others", () -> screen(activity) instanceof MasechtaListFragment && rows(activity) != null && rows(activity).getChildCount() > 0);
    open("Reid on the Daf");
    waitFor("a parent's children", () -> screen(activity) instanceof MasechtaListFragment && rows(activity) != null && findText(rows(activity), "Trust in Hashem") != null);
    // Recreated, as on rotation, the screen reads its parent back as the shiur it is.
    activity = host.controller.recreate().get();
    waitFor("the parent's children again", () -> screen(activity) instanceof MasechtaListFragment && rows(activity) != null && findText(rows(activity), "Trust in Hashem") != null);
    open("Trust in Hashem");
    waitForDetail("Trust in Hashem");
  }

  /** Listen plays, favourites, marks, downloads and shares; a section row and its chip open. */
  @Test
  @Config(shadows = {MediaSessionServiceShadows.Session.class, MediaSessionServiceShadows.Controller.class,
      MediaSessionServiceShadows.Controls.class})
  public void detailListenActs() throws Exception {
    openErchin29();
    View card = row(activity, "Erchin 29");
    click(card.findViewById(R.id.btnPlay));
    waitFor("Erchin 29 playing", () -> playing("Erchin 29"));
    click(card.findViewById(R.id.btnFave));
    // Read back from the database rather than from the view, so the tap must have been written
    // through.
    waitFor("the favourite stored", () -> Boolean.TRUE.equals(DbQueries.loadItem(DatabaseHelper.getInstance(activity), "daf", "229").isFavorite()));
    click(card.findViewById(R.id.btnMarkComplete));
    assertTrue(DafProgress.isDafCompleted(CatalogProvider.getInstance(activity), "erchin", 29));
    click(card.findViewById(R.id.btnDownload));
    // The shadow DownloadManager only records requests; one request shows the download was
    // enqueued.
    assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
    Intent share = shadowOf(activity).getNextStartedActivity();
    // Sharing goes through a chooser rather than straight to one app.
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());

    open("Reid on Erchin 29");
    waitForDetail("Reid on Erchin 29");
    open("Reid on the Daf");
    // The chip opens the category whose title matches the chip's text.
    waitFor("the chip's category", () -> screen(activity) instanceof CategoryFragment && "Reid on the Daf".contentEquals(((CategoryFragment) screen(activity)).getTitle(activity)));
    activity.onBackPressed();
    waitForDetail("Reid on Erchin 29");
    // Its list is loaded again on return; when that lands after the first layout, the card is
    // bound again, and shows each chip once.
    waitFor("the card again", () -> rows(activity) != null && findText(rows(activity), "Reid on the Daf") != null);
    // Forces the rebind a late reload would cause, so the single-chip check holds whichever order
    // reload and layout came in.
    rows(activity).getAdapter().notifyDataSetChanged();
    idle();
    ViewGroup chips = row(activity, "Reid on Erchin 29").findViewById(R.id.chipGroup);
    // Counts the chips showing the category; a rebind must not add a second one.
    assertEquals(1, IntStream.range(0, chips.getChildCount()).filter(i -> findText(chips.getChildAt(i), "Reid on the Daf") != null).count());
    activity.onBackPressed();
    waitForDetail("Erchin 29");
  }

  /** The Watch and Notes tabs load the item's video player and its PDF viewer. */
  @Test
  public void detailWatchAndNotesLoadTheirPages() throws Exception {
    openErchin29();
    toggle("Watch");
    // Robolectric's WebView loads nothing; it keeps what the page handed it.
    WebView video = webView(w -> shadowOf(w).getLastLoadData() != null);
    // The HTML handed to the WebView embeds the player with the video id written in setup.
    assertTrue(shadowOf(video).getLastLoadData().data.contains("src=\"https://player.vimeo.com/video/76979871\""));
    LoadingWidget loading = ((View) video.getParent()).findViewById(R.id.loadingWidget);
    assertEquals(View.VISIBLE, loading.getVisibility());
    WebViewClient client = shadowOf(video).getWebViewClient();
    // Finishing the embedded page hides the loading widget.
    client.onPageFinished(video, "about:srcdoc");
    assertEquals(View.GONE, loading.getVisibility());
    // A failed load leaves a blank page with the error state, and the blank page loads once.
    shadowOf(video).performSuccessfulPageLoadClientCallbacks();
    // A one-slot array, so the anonymous client can change the count; each progress report of 100
    // counts as one finished load.
    int[] loads = {0};
    video.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int progress) {
        loads[0] += progress == 100 ? 1 : 0;
      }
    });
    client.onReceivedError(video, WebViewClient.ERROR_CONNECT, "offline", "https://player.vimeo.com/video/76979871");
    // An error followed by a finish swaps in a blank page instead of leaving the page as loaded.
    client.onPageFinished(video, "about:srcdoc");
    assertEquals("about:blank", shadowOf(video).getLastLoadedUrl());
    // Runs up to ten queued main-thread tasks, so any delayed reload would already have run; the
    // count staying at 1 shows the blank page loaded once.
    for (int i = 0; i < 10; i++)
      shadowOf(Looper.getMainLooper()).runOneTask();
    shadowOf(video).performNoPageLoadClientCallbacks();
    assertEquals(1, loads[0]);
    // The loading widget stays shown as the error state.
    assertEquals(View.VISIBLE, loading.getVisibility());

    toggle("Notes");
    // The notes viewer is a second WebView, told apart from the video's.
    WebView notes = webView(w -> w != video && shadowOf(w).getLastLoadedUrl() != null);
    // The PDF URL is URL-encoded as a query parameter of the document viewer.
    String viewer = "https://docs.google.com/gview?embedded=true&rm=minimal&url=" + URLEncoder.encode(PDF, StandardCharsets.UTF_8);
    assertEquals(viewer, shadowOf(notes).getLastLoadedUrl());
    shadowOf(notes).getWebViewClient().onPageFinished(notes, viewer);
    assertEquals(View.GONE, ((View) notes.getParent()).findViewById(R.id.loadingWidget).getVisibility());
  }

  /**
   * The page image comes from the server, then from the cache; the summaries highlight with
   * the playback position and turn the page; prev/next; full screen and back.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(shadows = {MediaSessionServiceShadows.Session.class, MediaSessionServiceShadows.Controller.class,
      MediaSessionServiceShadows.Controls.class})
  public void viewTheDafFollowsPlayback() throws Exception {
    openErchin29();
    click(row(activity, "Erchin 29").findViewById(R.id.btnPlay));
    waitFor("Erchin 29 playing", () -> playing("Erchin 29"));
    // Pausing keeps playback from moving the position, so only the seeks below change which
    // summary is lit.
    MediaRxBus.togglePlayPause(activity);
    waitFor("paused", () -> LkwdApp.from(activity).getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
    toggle("View The Daf");
    DafWidget widget = (DafWidget) find(screen(activity).getView(), v -> v instanceof DafWidget);
    // The summaries request uses the same id as the item the favourite test loads.
    waitFor("the page image and its summaries", () -> shown(widget) != null && host.server.requests.contains("/api/summaries/229"));
    assertTrue(host.server.requests.contains("/api/pages/erchin/29at.png"));
    // The first fetch leaves 29a's page in the disk cache.
    assertTrue(ImageDiskCache.getInstance(activity).hasBitmapInCache("4/erchin/29a"));
    assertEquals(450, shown(widget).getHeight());

    // 29a's summary (its rect holds 100,100) is read from 0 to 1 s, 29b's (100,300) from 1 to 2 s.
    MediaRxBus.seekTo(activity, 500);
    waitFor("29a highlighted", () -> lit(widget, 100, 100) && !lit(widget, 100, 300));
    // 1500 ms falls in 29b's span; reaching the other side's summary fetches 29b's image.
    MediaRxBus.seekTo(activity, 1500);
    waitFor("the page turned to 29b, highlighted", () -> host.server.requests.contains("/api/pages/erchin/29bt.png")
        && lit(widget, 100, 300) && !lit(widget, 100, 100));

    // Tapping 29b's summary plays from its start, 1 s.
    ImageViewTouchWithTapListener image = widget.findViewById(R.id.dafImageSlider);
    PointF origin = image.mapToImage(new PointF(0, 0));
    // Scale is image units per view pixel: the image-x distance between view points 0 and 1.
    float scale = image.mapToImage(new PointF(1, 0)).x - origin.x;
    // Inverts the mapping: view = (image − origin) / scale. With origin (0,0) and scale 0.5, image
    // point (100,300) is tapped at view (200,600).
    image.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (100 - origin.x) / scale, (300 - origin.y) / scale, 0));
    // Exactly 1000 ms, the start of 29b's span.
    waitFor("playback at 29b's start", () -> LkwdApp.from(activity).getMediaController().getPlaybackState().getPosition() == 1000);

    // Two taps in a row: the second page asked for is the one that loads.
    View next = screen(activity).getView().findViewById(R.id.nextButton);
    next.performClick();
    // From 29b, the first tap asks for 30a and the second for 30b.
    next.performClick();
    waitFor("30b", () -> host.server.requests.contains("/api/pages/erchin/30bt.png") && shown(widget) != null);
    View prev = screen(activity).getView().findViewById(R.id.prevButton);
    prev.performClick();
    prev.performClick();
    // Playback is still paused at 1 s, inside 29b's span, so 29b shows lit again.
    waitFor("29b again", () -> lit(widget, 100, 300));

    // Full screen hides the action bar, the bottom navigation and the detail's action row.
    click(widget.findViewById(R.id.btnZoom));
    assertFalse(activity.getSupportActionBar().isShowing());
    assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigation).getVisibility());
    assertEquals(View.GONE, screen(activity).getView().findViewById(R.id.actions).getVisibility());
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_prev));
    // shown must be non-null because lit reads a page still loading as unlit, which would satisfy
    // the negation too early.
    waitFor("29a again", () -> shown(widget) != null && !lit(widget, 100, 300));
    // Only 29a and 29b were fetched, once each; coming back to them read the cache.
    assertEquals("pages seen before come from the cache", 2, host.server.requests.stream().filter(r -> r.startsWith("/api/pages/erchin/29")).count());
    // The first Back leaves full screen and restores the chrome; the second leaves the detail.
    activity.onBackPressed();
    idle();
    assertEquals(View.VISIBLE, screen(activity).getView().findViewById(R.id.actions).getVisibility());
    assertTrue(activity.getSupportActionBar().isShowing());
    activity.onBackPressed();
    waitFor("the tractate", () -> screen(activity) instanceof MasechtaListFragment);
  }

  /** Sub-categories with counts, view all, audio rows opening their detail, empty state. */
  @Test
  public void categoryListsItsTree() throws Exception {
    tab(activity, R.id.tab_reid_bites);
    waitFor("the Reid Bites tab", () -> screen(activity) instanceof ReidBitesFragment && rows(activity) != null && findText(rows(activity), "Halacha") != null);
    open("Halacha");
    // Three rows: the two sub-categories and the view-all row asserted next.
    waitFor("the category", () -> screen(activity) instanceof CategoryFragment && rows(activity) != null && rows(activity).getChildCount() == 3);
    row(activity, "Shabbos (1)");
    row(activity, "Brachos (1)");
    open("View All Halacha (2)");
    waitFor("all of its items", () -> screen(activity) instanceof CategoryFragment && rows(activity) != null && rows(activity).getChildCount() == 2);
    open("Blessings on fruit");
    waitForDetail("Blessings on fruit");
    activity.onBackPressed();
    // Two Backs: from the detail to the full list, then to the category.
    activity.onBackPressed();
    waitFor("the category again", () -> screen(activity) instanceof CategoryFragment && rows(activity) != null && rows(activity).getChildCount() == 3);
    open("Shabbos (1)");
    waitFor("the sub-category", () -> screen(activity) instanceof CategoryFragment && rows(activity) != null && findText(rows(activity), "Candles for Shabbos") != null);
    // The empty state stays hidden while the sub-category has items.
    assertEquals(View.GONE, screen(activity).getView().findViewById(R.id.tvEmptyState).getVisibility());

    tab(activity, R.id.tab_reid_bites);
    // Tapping the tab again goes back to the tab's root list.
    waitFor("the Reid Bites tab", () -> screen(activity) instanceof ReidBitesFragment && rows(activity) != null && findText(rows(activity), "Mussar") != null);
    open("Mussar");
    // Mussar, added in setup, has no items, so its screen shows the empty state.
    waitFor("the empty state", () -> screen(activity) instanceof CategoryFragment && screen(activity).getView().findViewById(R.id.tvEmptyState).isShown());
  }

  /** Daf Yomi tab, Erchin, Erchin 29: its detail, on the Listen tab. */
  private void openErchin29() {
    open("Erchin");
    waitFor("the tractate", () -> screen(activity) instanceof MasechtaListFragment && rows(activity) != null && rows(activity).getChildCount() > 0);
    open("Erchin 29");
    waitForDetail("Erchin 29");
    waitFor("the Listen list", () -> rows(activity) != null && rows(activity).getChildCount() > 1);
  }

  private void waitForDetail(String title) {
    // String.valueOf turns a null title into "null", so the comparison cannot throw on a null
    // title.
    waitFor(title + "'s detail", () -> screen(activity) instanceof FragmentDetail && title.contentEquals(String.valueOf(((FragmentDetail) screen(activity)).getTitle(activity))));
  }

  private boolean playing(String title) {
    MediaControllerCompat controller = LkwdApp.from(activity).getMediaController();
    PlaybackStateCompat state = controller.getPlaybackState();
    MediaMetadataCompat metadata = controller.getMetadata();
    // Needs both the PLAYING state and metadata titled as expected; a null state or null metadata
    // reads as not playing.
    return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING && metadata != null
        && title.equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
  }

  /** Whether the shown page is highlighted at this point, against its corner outside every summary. */
  private static boolean lit(DafWidget widget, int x, int y) {
    Bitmap page = shown(widget);
    // A null page gives false, so any "not lit" check also passes while the page is loading.
    return page != null && page.getPixel(x, y) != page.getPixel(290, 440);
  }

  private WebView webView(Predicate<WebView> test) {
    return (WebView) find(screen(activity).getView(), v -> v instanceof WebView && test.test((WebView) v));
  }

  /** The bitmap the page shows, once loaded. */
  private static Bitmap shown(DafWidget widget) {
    ImageViewTouchWithTapListener image = widget.findViewById(R.id.dafImageSlider);
    // Counts only a loaded page: the loading widget gone and a FastBitmapDrawable set; any other
    // drawable gives null.
    return widget.findViewById(R.id.loadingWidget).getVisibility() == View.GONE && image.getDrawable() instanceof FastBitmapDrawable
        ? ((FastBitmapDrawable) image.getDrawable()).getBitmap() : null;
  }

  private static DafCalendarDay day(DafCalendar calendar, int dayOfMonth) {
    return (DafCalendarDay) find(calendar, v -> v instanceof DafCalendarDay && ((DafCalendarDay) v).dayOfMonth == dayOfMonth);
  }

  /** Taps the row's text. */
  private void open(String text) {
    // Finds the row first, then the matching text inside it, and taps that text.
    click(findText(row(activity, text), text));
  }

  /** Taps a detail tab: a toggle group's button toggles with no click listener of its own. */
  private void toggle(String tab) {
    findText(screen(activity).getView(), tab).performClick();
    // Lets the tab's content settle before the caller looks for its views.
    idle();
  }
}
