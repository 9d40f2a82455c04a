package com.dradavan.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiFactory;
import app.FragmentHost;
import app.db.DatabaseHelper;
import app.pribemex.PribeMex;
import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;
import com.dradavan.app.streamer.MediaSessionServiceShadows;
import com.dradavan.app.streamer.StreamerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import server.ContentServer;

/**
 * The host's part, as a launcher and the system do it: the stand-in content server runs, the
 * app's server setting points at it, StreamerService is created and bound, and ActivityMain starts
 * from the launcher intent. Robolectric has already created the manifest's Application.
 * As a test's rule, each host stands for a new process: it ends what it started, and drops the
 * statics a sandbox keeps from earlier tests (the database helper, the queue, the media sessions).
 */
public class AppHost extends ExternalResource {
  /** The folder the server serves; it reads it on each request. */
  public Path data;
  public ContentServer server;
  public ServiceController<StreamerService> service;
  public ActivityController<ActivityMain> controller;
  private final TemporaryFolder copy;

  public AppHost() {
    this(false);
  }

  /** With copyData, serves a copy of the stand-in's data that a test may change, its audio a silent 30 s MP3. */
  public AppHost(boolean copyData) {
    copy = copyData ? new TemporaryFolder() : null;
  }

  @Override
  protected void before() throws IOException {
    forgetEarlierTests();
    data = Paths.get("stubs/server/data");
    if (copy != null) {
      copy.create();
      Path stubData = data;
      data = copy.getRoot().toPath();
      try (Stream<Path> files = Files.walk(stubData)) {
        for (Path file : (Iterable<Path>) files::iterator)
          Files.copy(file, data.resolve(stubData.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
      }
      try (InputStream audio = AppHost.class.getResourceAsStream("streamer/silence-30s.mp3")) {
        Files.copy(audio, data.resolve("audio/silence.mp3"), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    server = ContentServer.start(0, data.toFile());
    System.setProperty(ApiFactory.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
    Application app = RuntimeEnvironment.getApplication();
    service = Robolectric.buildService(StreamerService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StreamerService.class),
        service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
  }

  /** Starts ActivityMain from the launcher intent. */
  public ActivityMain launch() {
    controller = Robolectric.buildActivity(ActivityMain.class, launcherIntent()).setup();
    return controller.get();
  }

  public static Intent launcherIntent() {
    Application app = RuntimeEnvironment.getApplication();
    return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
  }

  /** Ends the activity and the service (their timers and player publish into MediaRxBus's statics). */
  @Override
  protected void after() {
    if (controller != null)
      controller.close();
    service.destroy();
    server.stop();
    System.clearProperty(ApiFactory.SERVER_PROPERTY);
    MediaSessionServiceShadows.reset();
    forgetEarlierTests();
    if (copy != null)
      copy.delete();
  }

  /**
   * The statics of another test are not kept, neither the database helper, whose rows name that
   * test's server address, nor the queue it played.
   */
  private static void forgetEarlierTests() {
    DatabaseHelper earlier = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
    if (earlier != null)
      earlier.close();
    ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    MediaRxBus.queueSubject.onNext(new Pair<>(0, new ArrayList<>()));
  }

  /** In the data copy, the shiurim that hang on Erchin 29 hang on today's daf. */
  public void hangOnToday() throws IOException {
    Path others = data.resolve("others.tsv");
    Files.writeString(others, Files.readString(others).replace("\terchin/29\t", "\t" + PribeMex.getCurrentDaf(new GregorianCalendar()) + "\t"));
  }

  /** The day this many days from today. */
  public static Calendar day(int days) {
    Calendar day = new GregorianCalendar();
    day.add(Calendar.DAY_OF_MONTH, days);
    return day;
  }

  /** The daf the app reckons for that day, as "prefix/seq". */
  public static String daf(int days) {
    return PribeMex.getCurrentDaf(day(days));
  }

  /** That daf's title, as a page is named ("Erchin 29"). */
  public static String dafTitle(int days) {
    String[] daf = daf(days).split("/");
    return PribeMex.getDisplayName(daf[0]) + " " + daf[1];
  }

  /** The state the app's media session reports, -1 before it reports one. */
  public static int playbackState() {
    PlaybackStateCompat state = LkwdApp.from(RuntimeEnvironment.getApplication()).getMediaController().getPlaybackState();
    return state == null ? -1 : state.getState();
  }

  /** The screen the shown tab hosts. */
  public static Fragment screen(ActivityMain activity) {
    Fragment tab = activity.getSupportFragmentManager().findFragmentById(R.id.container);
    return tab instanceof FragmentHost ? ((FragmentHost) tab).getHostedFragment() : tab;
  }

  public static void tab(ActivityMain activity, int id) {
    click(activity.findViewById(R.id.bottomNavigation).findViewById(id));
  }

  /** The shown list of the screen, if it has one yet. */
  public static RecyclerView rows(ActivityMain activity) {
    Fragment screen = screen(activity);
    return screen == null || screen.getView() == null ? null : (RecyclerView) find(screen.getView(), v -> v instanceof RecyclerView && v.isShown());
  }

  /** The row of the shown list that shows this text, scrolled into view. */
  public static View row(ActivityMain activity, String text) {
    RecyclerView list = rows(activity);
    for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
      list.scrollToPosition(i);
      idle();
      RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
      if (holder != null && findText(holder.itemView, text) != null)
        return holder.itemView;
    }
    throw new AssertionError("no row " + text);
  }

  public static View find(View root, Predicate<View> test) {
    if (test.test(root))
      return root;
    if (root instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
        View found = find(((ViewGroup) root).getChildAt(i), test);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  public static View findText(View root, String text) {
    return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
  }

  /** Clicks the view, or the nearest view above it that listens for clicks, as a tap would. */
  public static void click(View view) {
    View target = view;
    while (!target.hasOnClickListeners() && target.getParent() instanceof View)
      target = (View) target.getParent();
    assertTrue(target.performClick());
    idle();
  }

  public static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    try {
      Thread.sleep(5);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public static void waitFor(String what, BooleanSupplier condition) {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
      idle();
    assertTrue(what, condition.getAsBoolean());
  }

  /** Draws the view as the screen shows it (needs native graphics) and writes it as a PNG. */
  public static void screenshot(View root, String path) throws IOException {
    new File(path).getParentFile().mkdirs();
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(path)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
