/*
 * Syncs the catalog from the local server, marks item 5003 as a favorite, then connects a
 * MediaBrowserCompat to StreamerService and walks its tree. The walk covers the root's four tabs,
 * today's daf with the shiurim moved onto it, categories, tractates and favorites. browse
 * subscribes to a node and waits until children arrive. Search results and play-from-media-id are
 * checked through callbacks, and playing counts as done once the controller's metadata carries the
 * found id and the server has served the audio file.
 */
package auto.browse;

import static com.dradavan.app.AppHost.dafTitle;
import static com.dradavan.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.task.AppUpdater;
import app.task.FavoriteUpdateTask;
import com.dradavan.app.AppHost;
import com.dradavan.app.LkwdApp;
import com.dradavan.app.streamer.MediaSessionServiceShadows;
import com.dradavan.app.streamer.PlaybackManager;
import com.dradavan.app.streamer.StreamerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A MediaBrowserCompat connected to StreamerService browses the car tabs and searches the
 * catalog synced from the stand-in server, whose shiurim of Erchin 29 hang here on today's daf; an
 * item played from its media id plays.
 * MediaSessionServiceShadows (see PlaybackTest) carries controller calls to the session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MediaSessionServiceShadows.Session.class, MediaSessionServiceShadows.Controller.class,
    MediaSessionServiceShadows.Controls.class})
public class AutoBrowseTest {
  // true makes AppHost serve a copy of the data that hangOnToday may rewrite, leaving the shared
  // data folder untouched.
  @Rule public final AppHost host = new AppHost(true);
  private Application app;
  private MediaBrowserCompat browser;

  @Before
  public void syncAndConnect() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Must come before the sync, so the synced shiurim already hang on today's daf.
    host.hangOnToday();
    assertTrue(AppUpdater.runUpdate(app));
    // executeOnExecutor with Runnable::run runs the task on this thread, so the favorite for
    // others/5003 is stored before the Favorites tab is browsed.
    new FavoriteUpdateTask(DatabaseHelper.getInstance(app)).executeOnExecutor(Runnable::run, "others", "5003", "true");

    ComponentName name = new ComponentName(app, StreamerService.class);
    // AppHost registered the created service's binder for this component name, so connect reaches
    // it without a real bind.
    browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback(), null);
    browser.connect();
    // connect completes asynchronously; waitFor idles the main looper until isConnected is true or
    // its tries run out.
    waitFor("connected", browser::isConnected);
  }

  @After
  public void stop() {
    // Runs before the AppHost rule's after, so the connection ends before the service is
    // destroyed.
    browser.disconnect();
  }

  @Test
  public void browsesEachTabSearchesAndPlaysFromAMediaId() throws Exception {
    assertEquals("MEDIA_ROOT_ID", browser.getRoot());
    assertEquals(Arrays.asList("+TAB_HOME Home", "+TAB_REID_BITES Reid Bites", "+TAB_MASECHTA By Masechta",
        "+TAB_FAVORITES Favorites"), browse("MEDIA_ROOT_ID"));
    // Today's id is looked up by date, so the expected media ids follow the day the test runs.
    String today = DbQueries.getDafByDate(app, new GregorianCalendar()).getId();
    assertEquals("+DAILY/" + today + " Today's Daf", browse("TAB_HOME").get(0));
    // The daily node lists the daf first, then the two shiurim that hangOnToday moved onto it.
    assertEquals(Arrays.asList("daf/" + today + " " + dafTitle(0), "others/5001 Reid on Erchin 29", "others/5002 Erchin 29 in depth"),
        browse("DAILY/" + today));
    assertEquals(Arrays.asList("+CAT/10 Halacha", "+CAT/20 Hashkafa", "+CAT/198 Reid on the Daf",
        "+CAT/326 Masechta Intros"), browse("TAB_REID_BITES"));
    assertEquals(Arrays.asList("+CAT/11 Shabbos", "+CAT/12 Brachos"), browse("CAT/10"));
    assertTrue(browse("TAB_MASECHTA").containsAll(Arrays.asList("+MASECHTA/100 Berachos", "+MASECHTA/300 Shabbos", "+MASECHTA/200 Erchin")));
    // indexOfSubList only requires these three pages to appear in this order, one after another,
    // somewhere in the tractate's list.
    assertTrue(Collections.indexOfSubList(browse("MASECHTA/200"), Arrays.asList("daf/228 Erchin 28", "daf/229 Erchin 29", "daf/230 Erchin 30")) >= 0);
    assertEquals(Arrays.asList("others/5003 Candles for Shabbos"), browse("TAB_FAVORITES"));

    List<String> found = new ArrayList<>();
    // Results arrive on a callback; the first item's media id is collected, and the wait below
    // polls for it.
    browser.search("candle", null, new MediaBrowserCompat.SearchCallback() {
      @Override
      public void onSearchResult(String query, Bundle extras, List<MediaItem> items) {
        found.add(items.get(0).getMediaId());
      }
    });
    waitFor("the search", () -> !found.isEmpty());
    assertEquals("others/5003", found.get(0));

    // What the session does on a car's play request.
    ReflectionHelpers.<PlaybackManager>getField(host.service.get(), "playbackManager").getCallback()
        .onPlayFromMediaId(found.get(0), null);
    // The metadata must name the searched id and the server must have logged the audio request;
    // either alone does not end the wait.
    waitFor("the item playing", () -> LkwdApp.from(app).getMediaController().getMetadata() != null
        && found.get(0).equals(LkwdApp.from(app).getMediaController().getMetadata()
            .getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        && host.server.requests.contains("/audio/silence.mp3"));
  }

  /** The children of a node, each as "[+ if browsable]mediaId title". */
  private List<String> browse(String parentId) throws Exception {
    List<String> children = new ArrayList<>();
    // Children are collected in onChildrenLoaded, and the wait ends once any arrive, so an empty
    // node fails the wait instead of returning an empty list.
    browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
      @Override
      public void onChildrenLoaded(String parentId, List<MediaItem> items) {
        for (MediaItem item : items)
          children.add((item.isBrowsable() ? "+" : "") + item.getMediaId() + " " + item.getDescription().getTitle());
      }
    });
    waitFor(parentId, () -> !children.isEmpty());
    // Unsubscribing stops later loads of this node from adding to a list already returned.
    browser.unsubscribe(parentId);
    return children;
  }
}
