/*
 * Drives playback end to end through the UI and the media session: each test runs the update,
 * launches the app, walks to a list, taps a row's play button and then watches the
 * MediaControllerCompat held by LkwdApp for state, metadata and positions. Session updates and
 * database writes arrive asynchronously, so every check polls with waitFor instead of reading
 * once. Saved positions are read back from the database row, not from the player. Setup rewrites
 * the audio length in both data tables to 30 before the update reads them, which is what makes the
 * fixed seek targets below land where they do.
 */
package com.dradavan.app.streamer;

import static com.dradavan.app.AppHost.click;
import static com.dradavan.app.AppHost.findText;
import static com.dradavan.app.AppHost.idle;
import static com.dradavan.app.AppHost.playbackState;
import static com.dradavan.app.AppHost.row;
import static com.dradavan.app.AppHost.rows;
import static com.dradavan.app.AppHost.screen;
import static com.dradavan.app.AppHost.tab;
import static com.dradavan.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.fragment.AboutFragment;
import app.fragment.PribeMexFragment;
import app.fragment.SearchFragment;
import app.pribemex.DafProgress;
import app.task.AppUpdater;
import app.ui.binding.PlayerControlsBinding;
import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.AppHost;
import com.dradavan.app.LkwdApp;
import com.dradavan.app.activity.ActivityMain;
import com.google.android.material.slider.Slider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import model.Advertisement;
import model.BaseItem;
import model.DafItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

/**
 * Audio playback, the now-playing panel and the notification: a tractate page
 * played from ActivityMain streams from the stand-in content server through StreamerService into
 * ExoPlayer. Robolectric has no media session service, so MediaSessionServiceShadows carries
 * controller calls to the session; every item's audio is a silent 30 s MP3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {MediaSessionServiceShadows.Session.class,
    MediaSessionServiceShadows.Controller.class, MediaSessionServiceShadows.Controls.class})
public class PlaybackTest {
  // The rule supplies the data directory, the content server whose request paths are checked, and
  // the service handle that one test destroys and replaces.
  @Rule public final AppHost host = new AppHost(true);
  private Application app;
  private ActivityMain activity;

  @Before
  public void syncStartAndLaunch() throws Exception {
    Path data = host.data;
    // Each table is rewritten in place before AppUpdater imports it: the regex swaps whatever
    // number follows "silence.mp3" and a tab for 30, so "silence.mp3\t17\t" becomes
    // "silence.mp3\t30\t", which the metadata later reports as 30000 ms.
    for (String table : new String[] {"daf.tsv", "others.tsv"})
      Files.writeString(data.resolve(table), Files.readString(data.resolve(table)).replaceAll("silence\\.mp3\t\\d+\t", "silence.mp3\t30\t"));
    app = RuntimeEnvironment.getApplication();
    // The update must succeed first, or the tractates and shiurim the tests open would not be in
    // the database.
    assertTrue(AppUpdater.runUpdate(app));
    activity = host.launch();
    // A non-null list means the splash has given way to a screen with rows, so tabs can be
    // switched.
    waitFor("the tabs", () -> rows(activity) != null);
  }

  /** A tractate page's audio comes from the server, and the session reports it playing. */
  @Test
  public void playingAPageReachesExoPlayerThroughTheService() throws Exception {
    openTab(R.id.tab_daf_yomi, PribeMexFragment.class);
    click(findText(row(activity, "Berachos"), "Berachos"));
    // The tractate's pages load after the click, so the row for page 2 is awaited before it is
    // tapped.
    waitFor("the tractate", () -> rows(activity) != null && findText(rows(activity), "Berachos 2") != null);
    play("Berachos 2");
    MediaMetadataCompat metadata = controller().getMetadata();
    assertEquals("Rabbi Levi", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
    assertEquals(30000, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
    // The request path shows the audio was streamed from the server rather than read from a local
    // file.
    assertTrue(host.server.requests.contains("/audio/silence.mp3"));
    // Reaching 1000 ms shows the player is really advancing, not merely reporting STATE_PLAYING.
    waitFor("the position to move", () -> controller().getPlaybackState().getPosition() >= 1000);
  }

  /** The panel's buttons pause, seek, go ±20 s, next, previous and change speed. */
  @Test
  public void panelControlsActOnTheCurrentItem() throws Exception {
    openShiurim();
    play("Reid on Erchin 29");
    // Captured before Next changes the current item, so the later position checks keep reading
    // this shiur's stored row.
    BaseItem shiur = MediaRxBus.getCurrentItem();
    PlayerControlsBinding panel = panel();
    assertEquals("Reid on Erchin 29", panel.tvTitle.getText().toString());
    waitFor("a second played", () -> controller().getPlaybackState().getPosition() >= 1000);
    click(panel.btnPlay);
    waitFor("pause", () -> playbackState() == PlaybackStateCompat.STATE_PAUSED);
    long pausedAt = controller().getPlaybackState().getPosition();
    assertTrue(pausedAt > 0);
    // Pausing stores the position; the exact match shows the stored value and the session's come
    // from the same pause.
    waitFor("the paused position saved", () -> savedPosition(shiur) == pausedAt);

    // 0.8 of the 30 s track is about 24000 ms, so rewinding 20 s gives 4000 and fast-forwarding
    // returns to 24000, neither step clamping at 0 or 30000.
    long target = tap(panel.seekbar, 0.8f);
    assertTrue(target > 20000 && target < 30000);
    waitFor("the session at the seek", () -> controller().getPlaybackState().getPosition() == target);
    waitFor("the seek saved", () -> savedPosition(shiur) == target);
    click(panel.btnRewind);
    waitFor("20 s back", () -> savedPosition(shiur) == target - 20000);
    click(panel.btnFfwd);
    waitFor("20 s forward", () -> savedPosition(shiur) == target);

    click(panel.btnNext);
    waitFor("the next shiur", () -> playing("Erchin 29 in depth"));
    click(panel.btnSpeed);
    AlertDialog speeds = (AlertDialog) ShadowDialog.getLatestDialog();
    // Position 4 of the speed list is the entry the button then shows as "1½x".
    speeds.getListView().performItemClick(null, 4, 4);
    idle();
    assertEquals("1½x", panel.btnSpeed.getText().toString());
    // The session always reports speed 1, so the rate is read from the positions it publishes.
    List<PlaybackStateCompat> states = new ArrayList<>();
    // Only PLAYING states are kept, since a paused state's position does not move and would pull
    // the measured rate down.
    MediaControllerCompat.Callback listening = new MediaControllerCompat.Callback() {
      @Override
      public void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING)
          states.add(state);
      }
    };
    controller().registerCallback(listening);
    // The position timer ticks on real seconds.
    for (int i = 0; i < 100 && (states.size() < 2 || time(states.get(states.size() - 1)) - time(states.get(0)) < 1000); i++) {
      // The loop ends once two playing states are at least 1000 ms of update time apart, or after
      // 100 rounds of 100 ms; idle lets the looper deliver the callbacks.
      Thread.sleep(100);
      idle();
    }
    controller().unregisterCallback(listening);
    PlaybackStateCompat first = states.get(0), last = states.get(states.size() - 1);
    // Rate is position gained over clock time between the two updates; for example 1500 ms of
    // audio in 1000 ms gives 1.5, allowed within 0.1.
    assertEquals(1.5, (last.getPosition() - first.getPosition()) / (double) (time(last) - time(first)), 0.1);

    click(panel.btnPrev);
    waitFor("the previous shiur", () -> playing("Reid on Erchin 29"));
    // Going back resumes the first shiur from its saved position, which was target; up to 3000 ms
    // less is accepted.
    assertTrue("resumes near the saved position", controller().getPlaybackState().getPosition() >= target - 3000);
  }

  /** The panel's favourite, download, share, more and chips act on the item playing. */
  @Test
  public void panelItemButtonsActOnTheCurrentItem() throws Exception {
    openShiurim();
    play("Reid on Erchin 29");
    BaseItem shiur = MediaRxBus.getCurrentItem();
    PlayerControlsBinding panel = panel();
    click(panel.btnFave);
    // Comparing with Boolean.TRUE makes a null stored flag count as not a favourite.
    waitFor("a favourite", () -> Boolean.TRUE.equals(stored(shiur).isFavorite()));
    click(panel.btnDownload);
    // Index 0 is the first request the shadow DownloadManager recorded during this test.
    DownloadManager.Request download = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
    assertEquals(shiur.getAudioUrl(), shadowOf(download).getUri().toString());
    click(panel.btnShare);
    // The share intent arrives wrapped in the started intent's EXTRA_INTENT, so it is unwrapped
    // before its subject is read.
    Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("Reid on Erchin 29", share.getStringExtra(Intent.EXTRA_SUBJECT));
    click(panel.btnMore);
    // The item is picked by index, then its title is checked, so a reordered menu fails here
    // rather than invoking the wrong action.
    MenuItem markComplete = ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1);
    assertEquals(activity.getString(R.string.mark_complete), markComplete.getTitle().toString());
    ReflectionHelpers.callInstanceMethod(markComplete, "invoke"); // a tap on the item
    // Invoking the item records media progress under the shiur's key in the catalog.
    assertTrue(DafProgress.hasMediaProgress(CatalogProvider.getInstance(app), shiur.getKey()));

    // The chips are added after the panel binds the item, so they are awaited before one is
    // tapped.
    waitFor("the shiur's chips", () -> findText(panel.chipGroup, "Reid") != null);
    click(findText(panel.chipGroup, "Reid"));
    assertEquals(View.GONE, activity.findViewById(R.id.playerPanel).getVisibility());
    waitFor("a search for the tag", () -> screen(activity) instanceof SearchFragment);
  }

  /** At the end the shiur's daf is marked done, its position cleared, and the next one plays. */
  @Test
  public void completionMarksTheItemDoneAndMovesOn() throws Exception {
    openShiurim();
    play("Reid on Erchin 29");
    BaseItem shiur = MediaRxBus.getCurrentItem();
    // Seeking to 29000 leaves one second of the 30 s audio, so completion runs almost at once.
    MediaRxBus.seekTo(activity, 29000);
    waitFor("the next shiur", () -> playing("Erchin 29 in depth"));
    // Erchin 29 is the daf this shiur's title names, so completing it marks that daf.
    assertTrue(DafProgress.isDafCompleted(CatalogProvider.getInstance(app), "erchin", 29));
    waitFor("the finished shiur's position cleared", () -> savedPosition(shiur) == 0);
  }

  /** The pre-roll that leads a daf's related shiurim plays from the bundled asset, then the shiur. */
  @Test
  public void preRollPlaysFromTheAssetThenTheShiur() throws Exception {
    // Calendar months count from 0, so 11 is December; the chosen daf's first section starts with
    // an Advertisement, which the next assert checks.
    DafItem daf = DbQueries.getDafByDate(app, new GregorianCalendar(2026, 11, 16));
    ArrayList<BaseItem> related = new ArrayList<>(DbQueries.getSections(app, daf, true).get(0).items);
    assertTrue(related.get(0) instanceof Advertisement);
    // Index 0 starts the queue at the pre-roll, so the shiur at index 1 follows it.
    MediaRxBus.playQueue(activity, related, 0, true, null);
    waitFor("the pre-roll", () -> playbackState() == PlaybackStateCompat.STATE_PLAYING && MediaRxBus.getCurrentItem() instanceof Advertisement);
    waitFor("the shiur after it", () -> playing(related.get(1).getDisplayTitle().toString()));
  }

  /** A new service picks up the queue the last one played. */
  @Test
  public void queueRestoresAtRestart() throws Exception {
    openShiurim();
    play("Erchin 29 in depth");
    // The queue length is kept to confirm the restored queue matches it in full.
    int size = MediaRxBus.getQueue().second.size();
    click(panel().btnPlay);
    waitFor("pause", () -> playbackState() == PlaybackStateCompat.STATE_PAUSED);
    // The notification's Play, and the service ends before the shiur has loaded: no player starts.
    host.service.get().onStartCommand(new Intent(app, StreamerService.class).setAction("com.dradavan.app.ACTION_CMD")
        .putExtra("CMD_NAME", "CMD_PLAY"), 0, 1);
    // Destroying the service after the late Play command ends it before any player has started.
    host.service.destroy();
    // A new process starts with no queue in memory.
    MediaRxBus.queueSubject.onNext(new Pair<>(0, new ArrayList<>()));
    // The new service finds an empty in-memory queue, so the current item can only come from what
    // was stored earlier.
    host.service = Robolectric.buildService(StreamerService.class).create();
    waitFor("the restored queue", () -> MediaRxBus.getCurrentItem() != null
        && "Erchin 29 in depth".equals(MediaRxBus.getCurrentItem().getDisplayTitle().toString()));
    assertEquals(size, MediaRxBus.getQueue().second.size());
    click(panel().btnPlay);
    waitFor("the restored shiur playing", () -> playing("Erchin 29 in depth"));
  }

  /** The notification shows the item; its actions and the media buttons act. */
  @Test
  public void notificationShowsTheItemWithWorkingActions() throws Exception {
    openShiurim();
    play("Reid on Erchin 29");
    deliverServiceStarts();
    // Handing over the recorded starts lets the service post its foreground notification, which is
    // then read from the shadow.
    Notification shown = shadowOf(host.service.get()).getLastForegroundNotification();
    assertEquals("Reid on Erchin 29", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    // Action 2 is the play/pause toggle; its title follows the state, "Pause" while playing and
    // "Play" once paused.
    assertEquals("Pause", shown.actions[2].title);

    shown.actions[2].actionIntent.send();
    waitFor("pause", () -> playbackState() == PlaybackStateCompat.STATE_PAUSED);
    // After pausing, the notification is read back from the NotificationManager, where the updated
    // one is posted.
    Notification paused = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(412);
    assertEquals("Play", paused.actions[2].title);
    paused.actions[2].actionIntent.send();
    // Play's intent starts the service, which Robolectric only records, so it is handed over
    // before waiting.
    deliverServiceStarts();
    waitFor("play", () -> playing("Reid on Erchin 29"));
    // The first notification's action 3 still moves to the next item in the queue.
    shown.actions[3].actionIntent.send();
    waitFor("the next shiur", () -> playing("Erchin 29 in depth"));

    // MediaButtonReceiver hands a media button to the service; "previous" steps the queue by default.
    host.service.get().onStartCommand(new Intent(Intent.ACTION_MEDIA_BUTTON)
        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)), 0, 1);
    waitFor("the previous shiur", () -> playing("Reid on Erchin 29"));
  }

  // Waits for the expected fragment and for its list to hold more than one child view, so rows
  // exist to tap.
  private void openTab(int tabId, Class<? extends Fragment> screen) {
    tab(activity, tabId);
    waitFor("the tab", () -> screen.isInstance(screen(activity)) && rows(activity) != null && rows(activity).getChildCount() > 1);
  }

  /** The shiurim under "Reid on the Daf", reached from About's Other Shiurim. */
  private void openShiurim() {
    openTab(R.id.tab_about, AboutFragment.class);
    click(findText(row(activity, "Other Shiurim"), "Other Shiurim"));
    waitFor("the others", () -> rows(activity) != null && findText(rows(activity), "Reid on the Daf") != null);
    click(findText(row(activity, "Reid on the Daf"), "Reid on the Daf"));
    waitFor("the shiurim", () -> rows(activity) != null && findText(rows(activity), "Reid on Erchin 29") != null);
  }

  /** Taps the row's play button. */
  private void play(String title) {
    // Each row has its own play button; the row is found by its title.
    click(row(activity, title).findViewById(R.id.btnPlay));
    waitFor(title + " playing", () -> playing(title));
  }

  private MediaControllerCompat controller() {
    return LkwdApp.from(app).getMediaController();
  }

  // Both the state and the title must match, so a wait is not satisfied by the previous item
  // during a switch.
  private boolean playing(String title) {
    MediaMetadataCompat metadata = controller().getMetadata();
    return playbackState() == PlaybackStateCompat.STATE_PLAYING && metadata != null
        && title.equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
  }

  // The session's position update time is the clock against which the speed test measures elapsed
  // time.
  private static long time(PlaybackStateCompat state) {
    return state.getLastPositionUpdateTime();
  }

  // The row is loaded fresh on each call, so polling sees writes made after the last check.
  private BaseItem stored(BaseItem item) {
    return DbQueries.loadItem(DatabaseHelper.getInstance(app), item.getType(), item.getId());
  }

  // A row with no stored position reads as 0, which is also what completion leaves.
  private long savedPosition(BaseItem item) {
    return stored(item).getPositionOrZero();
  }

  // The panel is a RecyclerView whose first child holds the controls; its child is awaited because
  // binding happens after layout.
  private PlayerControlsBinding panel() {
    RecyclerView panel = activity.findViewById(R.id.playerPanel);
    waitFor("the panel", () -> panel.getChildCount() > 0);
    return PlayerControlsBinding.bind(panel.getChildAt(0));
  }

  /** Taps the slider at this fraction of its track; returns the value it took. */
  private static long tap(Slider slider, float fraction) {
    // x lies past the side padding at the given share of the track width, y at half the height; at
    // 0.8, x is padding plus 80% of the width.
    float x = slider.getTrackSidePadding() + fraction * slider.getTrackWidth();
    float y = slider.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    // The value is read right after the touch ends, before idle runs the listeners that act on it.
    long value = Math.round(slider.getValue());
    idle();
    return value;
  }

  /** Hands the service the commands started for it, as Android would. */
  private void deliverServiceStarts() {
    // Robolectric records startService calls instead of running them; the loop drains every
    // recorded intent into onStartCommand, then idles so the results land.
    Intent started;
    while ((started = shadowOf(app).getNextStartedService()) != null)
      host.service.get().onStartCommand(started, 0, 1);
    idle();
  }
}
