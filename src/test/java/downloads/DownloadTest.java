/*
 * Tests two download paths. The first enqueues a page through the activity, completes the request
 * by copying the server's file to its destination, checks that DownloadUris maps the stored id to
 * that file, plays it with AndroidPlayback while confirming the server is not asked, and then
 * clears it from My Stuff. The second starts DafDownloadService with an add-download intent and
 * polls ExoPlayer's download index until the download completes. Each step polls with waitFor
 * because the database and player update asynchronously.
 */
package downloads;

import static com.dradavan.app.AppHost.click;
import static com.dradavan.app.AppHost.find;
import static com.dradavan.app.AppHost.findText;
import static com.dradavan.app.AppHost.screen;
import static com.dradavan.app.AppHost.tab;
import static com.dradavan.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.fragment.HomeFragment;
import app.fragment.MyStuffFragment;
import app.task.AppUpdater;
import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.AppHost;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.download.DafDownloadService;
import com.dradavan.app.streamer.AndroidPlayback;
import com.dradavan.app.streamer.PlaybackControl;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import model.BaseItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * ActivityMain downloads a page's audio with the system DownloadManager, AndroidPlayback then
 * plays the local file, and My Stuff's Clear removes the download. Robolectric's DownloadManager
 * only records requests, so the test fetches the file to the request's destination and marks it
 * successful, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
  /**
   * The rule's content server records request paths, which tell a streamed load from a local one.
   */
  @Rule public final AppHost host = new AppHost();
  /**
   * Stays -1 until the player reports a duration; the callback writes it and waitFor polls it.
   */
  private long durationMs = -1;

  @Before
  public void sync() {
    // The update fills the database, so item "229" exists for both tests.
    assertTrue(AppUpdater.runUpdate(RuntimeEnvironment.getApplication()));
  }

  @Test
  public void downloadsPlaysTheFileAndClears() throws Exception {
    ActivityMain activity = host.launch();
    waitFor("the first tab after the splash", () -> screen(activity) instanceof HomeFragment);
    DatabaseHelper db = DatabaseHelper.getInstance(activity);
    DownloadManager dm = (DownloadManager) activity.getSystemService(DownloadManager.class);
    // The system's download ids start at 1, Robolectric's at 0, which the app reads as "none".
    dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/"))));
    // downloadItem enqueues the page's audio and stores the returned download id on the item's
    // row.
    activity.downloadItem(DbQueries.loadItem(db, "daf", "229"));
    waitFor("the download id stored", () -> DbQueries.loadItem(db, "daf", "229").getDownloaded() > 0);
    BaseItem page = DbQueries.loadItem(db, "daf", "229");

    // The stored download id is the key for the matching request in the shadow DownloadManager.
    ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(page.getDownloaded()));
    assertEquals(page.getAudioUrl(), request.getUri().toString());
    File file = new File(request.getDestination().getPath());
    // The file is fetched from the request's own URL, so its contents are what the server serves.
    try (InputStream audio = new URL(request.getUri().toString()).openStream()) {
      Files.copy(audio, file.toPath());
    }
    // Only after the status is successful does DownloadUris resolve the id to the local file.
    request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
    assertEquals(Uri.fromFile(file), DownloadUris.toUri(dm, page.getDownloaded()));

    // AndroidPlayback loads the file: the player gets ready without asking the server.
    host.server.requests.clear();
    // Built directly on the activity, outside the service, so only the loaded file decides the
    // result.
    AndroidPlayback playback = new AndroidPlayback(activity);
    playback.addCallback(new PlaybackControl.PlaybackCallback() {
      @Override public void onPlaybackInterrupted() {}
      @Override public void onCompletion() {}
      @Override public void onAudioBecomingNoisy() {}
      // Any playback error throws, so a failed load fails the test instead of timing out.
      @Override public void onError(String error) { throw new AssertionError(error); }
      @Override public void onDurationChanged(long duration) { durationMs = duration; }
      @Override public void onStateChanged(int playbackState) {}
    });
    playback.loadItem(page);
    // A positive duration means the player has prepared the source.
    waitFor("the file loaded", () -> durationMs > 0);
    // Requests were cleared just before loading, so no audio path here means the player read the
    // local file.
    assertFalse(host.server.requests.contains("/audio/silence.mp3"));
    playback.stop(false);

    // My Stuff lists the download; its row's Clear removes it.
    tab(activity, R.id.tab_my_stuff);
    waitFor("My Stuff", () -> screen(activity) instanceof MyStuffFragment && screen(activity).getView() != null
        && findText(screen(activity).getView(), "Erchin 29") != null);
    // The row is the RecyclerView child containing the title, so its More button belongs to that
    // download.
    View row = find(screen(activity).getView(), v -> v.getParent() instanceof RecyclerView && findText(v, "Erchin 29") != null);
    click(row.findViewById(R.id.btnMore));
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    assertEquals("Clear", menu.getMenu().getItem(0).getTitle().toString());
    // The listener is called directly with the first item, the same as tapping "Clear".
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    // Clearing must both reset the stored id to 0 and delete the file on disk.
    waitFor("the download cleared", () -> DbQueries.loadItem(db, "daf", "229").getDownloaded() == 0 && !file.exists());
    assertEquals(0, shadowOf(dm).getRequestCount());
    // With the stored id cleared, no URI is returned for it.
    assertNull(DownloadUris.toUri(dm, page.getDownloaded()));
  }

  /** DafDownloadService, once started, downloads into its cache with a progress notification. */
  @Test
  public void downloadServiceRunsWhenStarted() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    String url = DbQueries.loadItem(DatabaseHelper.getInstance(app), "daf", "229").getAudioUrl();
    // ExoPlayer's DownloadManager waits for a validated network; Robolectric's has no VALIDATED.
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    // The active network is given the VALIDATED capability, so the download manager inside the
    // service starts work.
    NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
    shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
    Intent add = DownloadService.buildAddDownloadIntent(app, DafDownloadService.class,
        new DownloadRequest.Builder("daf/229", Uri.parse(url)).build(), true);
    // The add intent is delivered through startCommand, so the service processes it as a real
    // start would.
    DafDownloadService service = Robolectric.buildService(DafDownloadService.class, add).create().startCommand(0, 1).get();
    // A separate index over the same database reads the download's state while the service writes
    // it.
    DownloadIndex index = new DefaultDownloadIndex(new StandaloneDatabaseProvider(app));
    waitFor("the download", () -> download(index) != null && download(index).state == Download.STATE_COMPLETED);
    assertTrue(host.server.requests.contains("/audio/silence.mp3"));
    assertEquals("Downloads", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
    // The byte count must equal the served file's size on disk, showing the whole file was
    // downloaded.
    assertEquals(new File("stubs/server/data/audio/silence.mp3").length(), download(index).getBytesDownloaded());
  }

  /**
   * Wraps the IOException as an AssertionError, so the lookup can be used inside waitFor lambdas.
   */
  private static Download download(DownloadIndex index) {
    try {
      return index.getDownload("daf/229");
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }
}
