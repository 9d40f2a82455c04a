package app.fragment;

import static com.dradavan.app.AppHost.find;
import static com.dradavan.app.AppHost.findText;
import static com.dradavan.app.AppHost.idle;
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
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiFactory;
import app.FragmentHost;
import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.pribemex.DafProgress;
import app.pribemex.ImageDiskCache;
import app.task.AppUpdater;
import com.dradavan.app.AppHost;
import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.LkwdApp;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;
import com.dradavan.app.streamer.MediaSessionServiceShadows;
import com.dradavan.app.streamer.StreamerService;
import com.dradavan.app.widgets.DafCalendar;
import com.dradavan.app.widgets.DafCalendarDay;
import com.dradavan.app.widgets.DafWidget;
import com.dradavan.app.widgets.ImageViewTouchWithTapListener;
import com.dradavan.app.widgets.LoadingWidget;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

/**
 * The Daf screens (J6-J10, J12), each reached from ActivityMain's tabs, with the catalog synced
 * from the stand-in content server. Its data here gives Erchin 29 a video and notes, its audio
 * 30 s, and adds a category with nothing in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DafScreensTest {
  private static final String PDF = "http://127.0.0.1/notes/erchin-29.pdf";

  /** The app keeps its database between tests, the server's address in its audio URLs: one port. */
  private static int port;

  @Rule public TemporaryFolder temp = new TemporaryFolder();

  private ContentServer server;
  private ServiceController<StreamerService> service;
  private ActivityMain activity;

  @Before
  public void syncAndLaunch() throws Exception {
    AppHost.forgetEarlierTests();
    Path data = temp.getRoot().toPath().resolve("data");
    Path stubData = Paths.get("stubs/server/data");
    try (Stream<Path> files = Files.walk(stubData)) {
      for (Path file : (Iterable<Path>) files::iterator)
        Files.copy(file, data.resolve(stubData.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
    }
    try (InputStream audio = getClass().getResourceAsStream("/com/dradavan/app/streamer/silence-30s.mp3")) {
      Files.copy(audio, data.resolve("audio/silence.mp3"), StandardCopyOption.REPLACE_EXISTING);
    }
    Path daf = data.resolve("daf.tsv");
    Files.writeString(daf, Files.readString(daf).replace("silence.mp3\t2\t", "silence.mp3\t30\t")
        .replace("\tValuations\t\t", "\tValuations\tvimeo:76979871\t" + PDF));
    Files.writeString(data.resolve("categories.tsv"), Files.readString(data.resolve("categories.tsv")) + "30\t\tMussar\n");
    server = ContentServer.start(port, data.toFile());
    port = server.getPort();
    System.setProperty(ApiFactory.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
    assertTrue(AppUpdater.runUpdate(RuntimeEnvironment.getApplication()));
    service = Robolectric.buildService(StreamerService.class).create();
    activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    waitFor("the first tab after the splash", () -> screen() instanceof HomeFragment);
    tab(R.id.tab_daf_yomi);
    waitFor("the Daf Yomi tab", () -> screen() instanceof PribeMexFragment && rows() != null && rows().getChildCount() > 1);
  }

  @After
  public void stop() {
    service.destroy();
    server.stop();
    System.clearProperty(ApiFactory.SERVER_PROPERTY);
    AppHost.forgetEarlierTests();
  }

  /** J6: the month grid with each day's daf, prev/next month, go to date, a day opens its detail. */
  @Test
  public void calendarShowsTheMonthAndOpensADay() throws Exception {
    click(find(rows(), v -> v.getId() == R.id.calendarViewCard));
    waitFor("the calendar", () -> screen() instanceof CalendarFragment);
    DafCalendar calendar = (DafCalendar) find(screen().getView(), v -> v instanceof DafCalendar);
    TextView title = calendar.findViewById(R.id.monthTitle);
    assertEquals("December 2026", title.getText().toString());
    DafCalendarDay today = day(calendar, 16);
    assertEquals("Erchin 29", ((TextView) today.findViewById(R.id.dafText)).getText().toString());
    waitFor("the month's dafs", () -> day(calendar, 1).getAlpha() == 0.5f);
    assertEquals(1f, today.getAlpha(), 0f);

    click(calendar.findViewById(R.id.next_month));
    assertEquals("January 2027", title.getText().toString());
    click(calendar.findViewById(R.id.prev_month));
    click(calendar.findViewById(R.id.prev_month));
    assertEquals("November 2026", title.getText().toString());

    // Go to date: the picked day's daf opens.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_go_to_date));
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    picker.updateDate(2026, 11, 17);
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    waitForDetail("Erchin 30");
    activity.onBackPressed();
    waitFor("the calendar again", () -> screen() instanceof CalendarFragment);

    DafCalendar shown = (DafCalendar) find(screen().getView(), v -> v instanceof DafCalendar);
    assertEquals("December 2026", ((TextView) shown.findViewById(R.id.monthTitle)).getText().toString());
    click(day(shown, 16));
    waitForDetail("Erchin 29");
  }

  /** J7: a tractate's pages as rows; mark complete, open a page; the "others" tree from About. */
  @Test
  public void tractatePagesMarkAndOpen() throws Exception {
    open("Erchin");
    waitFor("the tractate", () -> screen() instanceof MasechtaListFragment && rows() != null && rows().getAdapter().getItemCount() == 33);
    row("Erchin 2");
    View page = row("Erchin 29");
    CatalogProvider provider = CatalogProvider.getInstance(activity);
    assertFalse(DafProgress.isDafCompleted(provider, "erchin", 29));
    click(page.findViewById(R.id.btnMarkComplete));
    assertTrue(DafProgress.isDafCompleted(provider, "erchin", 29));
    click(findText(page, "Erchin 29"));
    waitForDetail("Erchin 29");
    activity.onBackPressed();
    waitFor("the tractate again", () -> screen() instanceof MasechtaListFragment);

    tab(R.id.tab_about);
    waitFor("the About tab", () -> screen() instanceof AboutFragment && rows() != null && rows().getChildCount() > 1);
    open("Other Shiurim");
    waitFor("the others", () -> screen() instanceof MasechtaListFragment && rows() != null && rows().getChildCount() > 0);
    open("Reid on the Daf");
    waitFor("a parent's children", () -> screen() instanceof MasechtaListFragment && rows() != null && findText(rows(), "Trust in Hashem") != null);
    open("Trust in Hashem");
    waitForDetail("Trust in Hashem");
  }

  /** J8: Listen plays, favourites, marks, downloads and shares; a section row and its chip open. */
  @Test
  @Config(shadows = {MediaSessionServiceShadows.Session.class, MediaSessionServiceShadows.Controller.class,
      MediaSessionServiceShadows.Controls.class})
  public void detailListenActs() throws Exception {
    openErchin29();
    View card = row("Erchin 29");
    click(card.findViewById(R.id.btnPlay));
    waitFor("Erchin 29 playing", () -> playing("Erchin 29"));
    click(card.findViewById(R.id.btnFave));
    waitFor("the favourite stored", () -> Boolean.TRUE.equals(DbQueries.loadItem(DatabaseHelper.getInstance(activity), "daf", "229").isFavorite()));
    click(card.findViewById(R.id.btnMarkComplete));
    assertTrue(DafProgress.isDafCompleted(CatalogProvider.getInstance(activity), "erchin", 29));
    click(card.findViewById(R.id.btnDownload));
    assertEquals(1, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, share.getAction());

    open("Reid on Erchin 29");
    waitForDetail("Reid on Erchin 29");
    open("Reid on the Daf");
    waitFor("the chip's category", () -> screen() instanceof DetailFragment && "Reid on the Daf".contentEquals(((DetailFragment) screen()).getTitle(activity)));
    activity.onBackPressed();
    activity.onBackPressed();
    waitForDetail("Erchin 29");
  }

  /** J9: the Watch and Notes tabs load the item's video player and its PDF viewer. */
  @Test
  public void detailWatchAndNotesLoadTheirPages() throws Exception {
    openErchin29();
    click(findText(screen().getView(), "Watch"));
    // Robolectric's WebView loads nothing; it keeps what the page handed it.
    WebView video = webView(w -> shadowOf(w).getLastLoadData() != null);
    assertTrue(shadowOf(video).getLastLoadData().data.contains("src=\"https://player.vimeo.com/video/76979871\""));
    LoadingWidget loading = ((View) video.getParent()).findViewById(R.id.loadingWidget);
    assertEquals(View.VISIBLE, loading.getVisibility());
    shadowOf(video).getWebViewClient().onPageFinished(video, "about:srcdoc");
    assertEquals(View.GONE, loading.getVisibility());

    click(findText(screen().getView(), "Notes"));
    WebView notes = webView(w -> shadowOf(w).getLastLoadedUrl() != null);
    String viewer = "https://docs.google.com/gview?embedded=true&rm=minimal&url=" + URLEncoder.encode(PDF, StandardCharsets.UTF_8);
    assertEquals(viewer, shadowOf(notes).getLastLoadedUrl());
    shadowOf(notes).getWebViewClient().onPageFinished(notes, viewer);
    assertEquals(View.GONE, ((View) notes.getParent()).findViewById(R.id.loadingWidget).getVisibility());
  }

  /**
   * J10: the page image comes from the server, then from the cache; the summaries highlight with
   * the playback position and turn the page; prev/next; full screen and back.
   */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  @Config(shadows = {MediaSessionServiceShadows.Session.class, MediaSessionServiceShadows.Controller.class,
      MediaSessionServiceShadows.Controls.class})
  public void viewTheDafFollowsPlayback() throws Exception {
    openErchin29();
    click(row("Erchin 29").findViewById(R.id.btnPlay));
    waitFor("Erchin 29 playing", () -> playing("Erchin 29"));
    MediaRxBus.togglePlayPause(activity);
    waitFor("paused", () -> LkwdApp.from(activity).getMediaController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
    click(findText(screen().getView(), "View The Daf"));
    DafWidget widget = (DafWidget) find(screen().getView(), v -> v instanceof DafWidget);
    waitFor("the page image and its summaries", () -> shown(widget) != null && server.requests.contains("/api/summaries/229"));
    assertTrue(server.requests.contains("/api/pages/erchin/29at.png"));
    assertTrue(ImageDiskCache.getInstance(activity).hasBitmapInCache("4/erchin/29a"));
    assertEquals(450, shown(widget).getHeight());

    // 29a's summary (its rect holds 100,100) is read from 0 to 1 s, 29b's (100,300) from 1 to 2 s.
    MediaRxBus.seekTo2(activity, 500);
    waitFor("29a highlighted", () -> lit(widget, 100, 100) && !lit(widget, 100, 300));
    MediaRxBus.seekTo2(activity, 1500);
    waitFor("the page turned to 29b, highlighted", () -> server.requests.contains("/api/pages/erchin/29bt.png")
        && lit(widget, 100, 300) && !lit(widget, 100, 100));

    // Tapping 29b's summary plays from its start, 1 s.
    ImageViewTouchWithTapListener image = widget.findViewById(R.id.dafImageSlider);
    PointF origin = image.mapToImage(new PointF(0, 0));
    float scale = image.mapToImage(new PointF(1, 0)).x - origin.x;
    image.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (100 - origin.x) / scale, (300 - origin.y) / scale, 0));
    waitFor("playback at 29b's start", () -> LkwdApp.from(activity).getMediaController().getPlaybackState().getPosition() == 1000);

    // Two taps in a row: the second page asked for is the one that loads.
    View next = screen().getView().findViewById(R.id.nextButton);
    next.performClick();
    next.performClick();
    waitFor("30b", () -> server.requests.contains("/api/pages/erchin/30bt.png") && shown(widget) != null);
    View prev = screen().getView().findViewById(R.id.prevButton);
    prev.performClick();
    prev.performClick();
    waitFor("29b again", () -> lit(widget, 100, 300));

    click(widget.findViewById(R.id.btnZoom));
    assertFalse(activity.getSupportActionBar().isShowing());
    assertEquals(View.GONE, activity.findViewById(R.id.bottomNavigation).getVisibility());
    assertEquals(View.GONE, screen().getView().findViewById(R.id.actions).getVisibility());
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_prev));
    waitFor("29a again", () -> shown(widget) != null && !lit(widget, 100, 300));
    assertEquals("pages seen before come from the cache", 2, server.requests.stream().filter(r -> r.startsWith("/api/pages/erchin/29")).count());
    activity.onBackPressed();
    idle();
    assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.actions).getVisibility());
    assertTrue(activity.getSupportActionBar().isShowing());
    activity.onBackPressed();
    waitFor("the tractate", () -> screen() instanceof MasechtaListFragment);
  }

  /** J12: sub-categories with counts, view all, audio rows opening their detail, empty state. */
  @Test
  public void categoryListsItsTree() throws Exception {
    tab(R.id.tab_reid_bites);
    waitFor("the Reid Bites tab", () -> screen() instanceof ReidBitesFragment && rows() != null && findText(rows(), "Halacha") != null);
    open("Halacha");
    waitFor("the category", () -> screen() instanceof DetailFragment && rows() != null && rows().getChildCount() == 3);
    row("Shabbos (1)");
    row("Brachos (1)");
    open("View All Halacha (2)");
    waitFor("all of its items", () -> screen() instanceof DetailFragment && rows() != null && rows().getChildCount() == 2);
    open("Blessings on fruit");
    waitForDetail("Blessings on fruit");
    activity.onBackPressed();
    activity.onBackPressed();
    waitFor("the category again", () -> screen() instanceof DetailFragment && rows() != null && rows().getChildCount() == 3);
    open("Shabbos (1)");
    waitFor("the sub-category", () -> screen() instanceof DetailFragment && rows() != null && findText(rows(), "Candles for Shabbos") != null);
    assertEquals(View.GONE, screen().getView().findViewById(R.id.tvEmptyState).getVisibility());

    tab(R.id.tab_reid_bites);
    waitFor("the Reid Bites tab", () -> screen() instanceof ReidBitesFragment && rows() != null && findText(rows(), "Mussar") != null);
    open("Mussar");
    waitFor("the empty state", () -> screen() instanceof DetailFragment && screen().getView().findViewById(R.id.tvEmptyState).isShown());
  }

  /** Daf Yomi tab, Erchin, Erchin 29: its detail, on the Listen tab. */
  private void openErchin29() throws InterruptedException {
    open("Erchin");
    waitFor("the tractate", () -> screen() instanceof MasechtaListFragment && rows() != null && rows().getChildCount() > 0);
    open("Erchin 29");
    waitForDetail("Erchin 29");
    waitFor("the Listen list", () -> rows() != null && rows().getChildCount() > 1);
  }

  private void waitForDetail(String title) {
    waitFor(title + "'s detail", () -> screen() instanceof FragmentDetail && title.contentEquals(String.valueOf(((FragmentDetail) screen()).getTitle(activity))));
  }

  private boolean playing(String title) {
    MediaControllerCompat controller = LkwdApp.from(activity).getMediaController();
    PlaybackStateCompat state = controller.getPlaybackState();
    MediaMetadataCompat metadata = controller.getMetadata();
    return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING && metadata != null
        && title.equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
  }

  /** Whether the shown page is highlighted at this point, against its corner outside every summary. */
  private static boolean lit(DafWidget widget, int x, int y) {
    Bitmap page = shown(widget);
    return page != null && page.getPixel(x, y) != page.getPixel(290, 440);
  }

  private WebView webView(Predicate<WebView> test) {
    return (WebView) find(screen().getView(), v -> v instanceof WebView && test.test((WebView) v));
  }

  /** The bitmap the page shows, once loaded. */
  private static Bitmap shown(DafWidget widget) {
    ImageViewTouchWithTapListener image = widget.findViewById(R.id.dafImageSlider);
    return widget.findViewById(R.id.loadingWidget).getVisibility() == View.GONE && image.getDrawable() instanceof FastBitmapDrawable
        ? ((FastBitmapDrawable) image.getDrawable()).getBitmap() : null;
  }

  private void tab(int id) throws InterruptedException {
    click(activity.findViewById(R.id.bottomNavigation).findViewById(id));
  }

  private Fragment screen() {
    Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    return tab instanceof FragmentHost ? ((FragmentHost) tab).getHostedFragment() : tab;
  }

  private RecyclerView rows() {
    Fragment screen = screen();
    return screen == null || screen.getView() == null ? null : (RecyclerView) find(screen.getView(), v -> v instanceof RecyclerView && v.isShown());
  }

  private static DafCalendarDay day(DafCalendar calendar, int dayOfMonth) {
    return (DafCalendarDay) find(calendar, v -> v instanceof DafCalendarDay && ((DafCalendarDay) v).dayOfMonth == dayOfMonth);
  }

  /** The row of the shown list that shows this text, scrolled into view. */
  private View row(String text) throws InterruptedException {
    RecyclerView list = rows();
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      list.scrollToPosition(i);
      idle();
      RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
      if (holder != null && findText(holder.itemView, text) != null)
        return holder.itemView;
    }
    throw new AssertionError("no row " + text);
  }

  /** Taps the row's text. */
  private void open(String text) throws InterruptedException {
    click(findText(row(text), text));
  }

  /** Clicks the view, or the nearest ancestor that listens for clicks. */
  private static void click(View view) throws InterruptedException {
    while (!view.hasOnClickListeners() && !(view instanceof Button))
      view = (View) view.getParent();
    // A toggle group's tab button toggles with no click listener of its own.
    assertTrue(view.performClick() || view instanceof Button);
    idle();
  }
}
