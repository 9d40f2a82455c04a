package com.dradavan.app;

import static com.dradavan.app.AppHost.click;
import static com.dradavan.app.AppHost.findText;
import static com.dradavan.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import app.db.CatalogProvider;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.fragment.FragmentSplash;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start and navigation, the way a launcher starts it. Run alone, this is the
 * start command: it leaves a picture of the screen in target/screen-tabs.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
  @Rule public final AppHost host = new AppHost();

  @Test
  public void splashGivesWayToTheTabsAndBackReturns() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof LkwdApp);
    assertNotNull(LkwdApp.from(RuntimeEnvironment.getApplication()).getMediaController());

    // What the splash shows when it first appears, before the update on start has a result.
    List<CharSequence> splash = new ArrayList<>();
    List<TextView> sponsor = new ArrayList<>();
    ActivityController<ActivityMain> controller = host.controller = Robolectric.buildActivity(ActivityMain.class, AppHost.launcherIntent()).create();
    controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
      @Override
      public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        if (f instanceof FragmentSplash) {
          sponsor.add(f.requireView().findViewById(R.id.sponsorMessage));
          splash.add(sponsor.get(0).getText());
        }
      }
    }, false);
    ActivityMain activity = controller.start().postCreate(null).resume().visible().get();
    View root = activity.getWindow().getDecorView();
    assertEquals("Loading…", splash.get(0).toString());

    // The update on start fills the catalog; the tabs follow the splash.
    View tabs = activity.findViewById(R.id.bottomNavigation);
    waitFor("the tabs after the splash", () -> tabs.getVisibility() == View.VISIBLE);
    // The sponsor text that the update brought reached the splash before the tabs replaced it.
    assertTrue(CatalogProvider.getInstance(activity).getSplashText().startsWith("This month's learning"));
    assertEquals(CatalogProvider.getInstance(activity).getSplashText(), sponsor.get(0).getText().toString());
    waitFor("today's daf on Home", () -> findText(root, AppHost.dafTitle(0)) != null);
    AppHost.screenshot(root, "target/screen-home.png");
    click(activity.findViewById(R.id.tab_daf_yomi));
    waitFor("the tractates", () -> findText(root, "Berachos") != null);
    ActionBar bar = activity.getSupportActionBar();
    AppHost.screenshot(root, "target/screen-tabs.png");

    // A tractate opens forward with its title and up arrow; Back returns.
    click(findText(root, "Berachos"));
    waitFor("the tractate's pages", () -> "Berachos".contentEquals(bar.getTitle()));
    activity.onBackPressed();
    waitFor("the tractates again", () -> findText(root, "Berachos") != null && !"Berachos".contentEquals(bar.getTitle()));
    assertEquals(View.VISIBLE, tabs.getVisibility());
  }
}
