package com.dradavan.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.media.MediaBrowserServiceCompat;

import api.ApiFactory;
import app.db.DatabaseHelper;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;
import com.dradavan.app.streamer.StreamerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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
 */
public class AppHost {
  public final ContentServer server;
  public final ServiceController<StreamerService> service;
  public ActivityController<ActivityMain> controller;

  public AppHost() throws IOException {
    forgetEarlierTests();
    server = ContentServer.start(0, new File("stubs/server/data"));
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

  public void stop() {
    service.destroy();
    server.stop();
    System.clearProperty(ApiFactory.SERVER_PROPERTY);
    forgetEarlierTests();
  }

  /**
   * Each test stands for a new process: the statics of another test are not kept, neither the
   * database helper, whose rows name that test's server address, nor the queue it played.
   */
  public static void forgetEarlierTests() {
    DatabaseHelper earlier = ReflectionHelpers.getStaticField(DatabaseHelper.class, "instance");
    if (earlier != null)
      earlier.close();
    ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    MediaRxBus.queueSubject.onNext(new Pair<>(0, new ArrayList<>()));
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
