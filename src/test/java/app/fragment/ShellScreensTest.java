/*
 * Launches ActivityMain with a default host and walks the shell's screens: toolbar search, the
 * Reid Bites category grid, My Stuff favourites, the About list and Settings. Setup waits for the
 * bottom navigation to show, which marks the end of the splash. Lookups go through the window's
 * decor view, so find and findText search every attached view. screen() reports which fragment is
 * showing, and title() reads the action bar title that opened screens set.
 */
package app.fragment;

import static com.dradavan.app.AppHost.click;
import static com.dradavan.app.AppHost.find;
import static com.dradavan.app.AppHost.findText;
import static com.dradavan.app.AppHost.idle;
import static com.dradavan.app.AppHost.screen;
import static com.dradavan.app.AppHost.tab;
import static com.dradavan.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.DatabaseHelper;
import app.db.DbQueries;
import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.AppHost;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.activity.ActivitySettings;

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

/** The shell's screens from ActivityMain: search, Reid Bites, My Stuff, About, Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShellScreensTest {
  @Rule public final AppHost host = new AppHost();
  private ActivityMain activity;
  private View root;

  @Before
  public void launch() {
    activity = host.launch();
    // The decor view is searched rather than one fragment's view, so a match in whatever screen is
    // showing counts.
    root = activity.getWindow().getDecorView();
    waitFor("the tabs after the splash", () -> activity.findViewById(R.id.bottomNavigation).getVisibility() == View.VISIBLE);
  }

  private String title() {
    // String.valueOf turns a null title into the text null instead of throwing.
    return String.valueOf(activity.getSupportActionBar().getTitle());
  }

  @Test
  public void searchFromTheToolbarListsMatchesAndOpensOne() {
    // Robolectric's activity shadow fires the toolbar item without opening the menu.
    shadowOf(activity).clickMenuItem(R.id.action_search);
    waitFor("the search screen", () -> screen(activity) instanceof SearchFragment);
    ((EditText) activity.findViewById(R.id.searchEditText)).setText("candle");
    waitFor("a match", () -> findText(root, "Candles for Shabbos") != null);
    // A non-matching item stays out of the results, showing the query filters rather than listing
    // everything.
    assertNull(findText(root, "Blessings on fruit"));

    click(findText(root, "Candles for Shabbos"));
    waitFor("its detail", () -> screen(activity) instanceof FragmentDetail && title().equals("Candles for Shabbos"));
    // Back from the detail returns to the search screen, not to Home.
    activity.onBackPressed();
    waitFor("the search again", () -> screen(activity) instanceof SearchFragment);
  }

  @Test
  public void reidBitesTileOpensItsCategory() {
    tab(activity, R.id.tab_reid_bites);
    waitFor("the category grid", () -> findText(root, "Halacha") != null && findText(root, "Hashkafa") != null);
    click(findText(root, "Halacha"));
    waitFor("the category", () -> screen(activity) instanceof CategoryFragment && title().equals("Halacha"));
    // Matched by prefix, so any sub-category whose title starts with Shabbos satisfies the wait.
    waitFor("its sub-categories", () -> find(root, v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith("Shabbos")) != null);
  }

  @Test
  public void myStuffListsAFavouriteUntilCleared() {
    // Marks item 5003 of type others as a favourite through the activity, then idles so the change
    // lands before My Stuff opens.
    activity.toggleFavorite(DbQueries.loadItem(DatabaseHelper.getInstance(activity), "others", "5003"));
    idle();
    tab(activity, R.id.tab_my_stuff);
    waitFor("the favourite", () -> findText(root, "Candles for Shabbos") != null);
    // Opening it leaves My Stuff's list with no adapter on the old view; Back shows the list again.
    RecyclerView list = (RecyclerView) find(screen(activity).getView(), v -> v instanceof RecyclerView);
    click(findText(root, "Candles for Shabbos"));
    waitFor("its detail", () -> screen(activity) instanceof FragmentDetail);
    assertNull(list.getAdapter());
    activity.onBackPressed();
    waitFor("the favourite again", () -> screen(activity) instanceof MyStuffFragment && findText(root, "Candles for Shabbos") != null);

    View row = findText(root, "Candles for Shabbos");
    // Climbs from the title text to the nearest ancestor holding the row's more button; an
    // ancestor with that button must exist.
    while (row.findViewById(R.id.btnMore) == null)
      row = (View) row.getParent();
    click(row.findViewById(R.id.btnMore));
    PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
    assertEquals("Clear", menu.getMenu().getItem(0).getTitle().toString());
    // The shadow's listener is called directly because the popup is never really shown; item 0 is
    // Clear.
    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
    waitFor("the favourite cleared", () -> findText(root, "Candles for Shabbos") == null);
  }

  @Test
  public void aboutRowsSyncAndOpenSettingsWhichStoresAChoice() {
    tab(activity, R.id.tab_about);
    waitFor("the about rows", () -> findText(root, "Riverbend Study") != null && findText(root, "Other Shiurim") != null);
    assertTrue(find(root, v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith("This month's learning")) != null);
    // A tab's first screen has no up arrow; a screen opened from it has one.
    assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

    click(findText(root, "Other Shiurim"));
    waitFor("the others tree", () -> screen(activity) instanceof MasechtaListFragment && findText(root, "Short Shiurim") != null);
    assertEquals(ActionBar.DISPLAY_HOME_AS_UP, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    activity.onBackPressed();
    waitFor("About again", () -> screen(activity) instanceof AboutFragment && findText(root, "Settings") != null);

    click(findText(root, "Settings"));
    // Robolectric records the Settings intent instead of launching it, so the settings activity is
    // built from that intent further down.
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ActivitySettings.class.getName(), started.getComponent().getClassName());
    RecyclerView rows = (RecyclerView) find(root, v -> v instanceof RecyclerView);
    // Last Sync is near the end of the settings list, so the list is scrolled to its last row
    // before the search.
    rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
    idle();
    click(find(root, v -> v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith("Last Sync")));
    // Tapping Last Sync shows a dialog, which is dismissed so it cannot cover the later steps.
    waitFor("the sync result", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    ShadowDialog.getLatestDialog().dismiss();

    // Builds ActivitySettings from the recorded intent and runs setup so its preference fragment
    // is attached.
    ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, started).setup().get();
    PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainerView);
    String key = settings.getString(R.string.pref_key_media_button_next);
    ListPreference next = prefs.findPreference(key);
    // With nothing stored yet, the summary shows the first entry.
    assertEquals(next.getEntries()[0], next.getSummary());

    prefs.onDisplayPreferenceDialog(next);
    idle();
    // The preference library adds its dialog fragment under this fixed tag, which is how the test
    // reaches it.
    DialogFragment dialog = (DialogFragment) prefs.getParentFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
    ListView choices = ((AlertDialog) dialog.getDialog()).getListView();
    // Choosing the second entry stores its entry value under the key in default shared preferences
    // and switches the summary to its label.
    choices.performItemClick(choices.getChildAt(1), 1, 1);
    idle();
    assertEquals(next.getEntryValues()[1], PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null));
    assertEquals(next.getEntries()[1], next.getSummary());
  }
}
