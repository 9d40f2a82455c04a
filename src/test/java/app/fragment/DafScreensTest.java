package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiFactory;
import app.FragmentHost;
import app.db.CatalogProvider;
import app.pribemex.DafProgress;
import app.task.AppUpdater;
import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.widgets.DafCalendar;
import com.dradavan.app.widgets.DafCalendarDay;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServer;

/**
 * The Daf screens (J6-J10, J12), each reached from ActivityMain's tabs with the catalog synced
 * from the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DafScreensTest {
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  private ContentServer server;
  private ActivityMain activity;

  @Before
  public void syncAndLaunch() throws Exception {
    server = ContentServer.start(0, new File("stubs/server/data"));
    System.setProperty(ApiFactory.SERVER_PROPERTY, "http://127.0.0.1:" + server.getPort() + "/");
    assertTrue(AppUpdater.runUpdate(RuntimeEnvironment.getApplication()));
    activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
    waitFor("the first tab after the splash", () -> screen() instanceof HomeFragment);
    tab(R.id.tab_daf_yomi);
    waitFor("the Daf Yomi tab", () -> screen() instanceof PribeMexFragment && rows() != null && rows().getChildCount() > 1);
  }

  @After
  public void stopServer() {
    server.stop();
    System.clearProperty(ApiFactory.SERVER_PROPERTY);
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
    waitFor("the detail of the picked day", () -> screen() instanceof FragmentDetail && "Erchin 30".equals(String.valueOf(((FragmentDetail) screen()).getTitle(activity))));
    activity.onBackPressed();
    waitFor("the calendar again", () -> screen() instanceof CalendarFragment);

    DafCalendar shown = (DafCalendar) find(screen().getView(), v -> v instanceof DafCalendar);
    assertEquals("December 2026", ((TextView) shown.findViewById(R.id.monthTitle)).getText().toString());
    click(day(shown, 16));
    waitFor("today's detail", () -> screen() instanceof FragmentDetail && "Erchin 29".equals(String.valueOf(((FragmentDetail) screen()).getTitle(activity))));
  }

  /** J7: a tractate's pages as rows; mark complete, open a page; the "others" tree from About. */
  @Test
  public void tractatePagesMarkAndOpen() throws Exception {
    click(findText(row("Erchin"), "Erchin"));
    waitFor("the tractate", () -> screen() instanceof MasechtaListFragment && rows() != null && rows().getAdapter().getItemCount() == 33);
    assertNotNull(row("Erchin 2"));
    View page = row("Erchin 29");
    CatalogProvider provider = CatalogProvider.getInstance(activity);
    assertFalse(DafProgress.isDafCompleted(provider, "erchin", 29));
    click(page.findViewById(R.id.btnMarkComplete));
    assertTrue(DafProgress.isDafCompleted(provider, "erchin", 29));
    click(findText(page, "Erchin 29"));
    waitFor("the page's detail", () -> screen() instanceof FragmentDetail && "Erchin 29".equals(String.valueOf(((FragmentDetail) screen()).getTitle(activity))));
    activity.onBackPressed();
    waitFor("the tractate again", () -> screen() instanceof MasechtaListFragment);

    tab(R.id.tab_about);
    waitFor("the About tab", () -> screen() instanceof AboutFragment && rows() != null && rows().getChildCount() > 1);
    click(findText(row("Other Shiurim"), "Other Shiurim"));
    waitFor("the others", () -> screen() instanceof MasechtaListFragment && rows() != null && rows().getChildCount() > 0);
    click(findText(row("Reid on the Daf"), "Reid on the Daf"));
    waitFor("a parent's children", () -> screen() instanceof MasechtaListFragment && rows() != null && findText(rows(), "Trust in Hashem") != null);
    click(findText(row("Trust in Hashem"), "Trust in Hashem"));
    waitFor("the shiur's detail", () -> screen() instanceof FragmentDetail && "Trust in Hashem".equals(String.valueOf(((FragmentDetail) screen()).getTitle(activity))));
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
    return screen == null || screen.getView() == null ? null : (RecyclerView) find(screen.getView(), v -> v instanceof RecyclerView);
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

  private static View findText(View root, String text) {
    return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
  }

  private static View find(View root, Predicate<View> test) {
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

  /** Clicks the view, or the nearest ancestor that listens for clicks. */
  private void click(View view) throws InterruptedException {
    View v0 = view;
    while (!view.hasOnClickListeners()) {
      if (!(view.getParent() instanceof View)) { dump(v0.getRootView(), ""); throw new AssertionError("no listener above " + v0); }
      view = (View) view.getParent();
    }
    assertTrue(view.performClick());
    idle();
  }

  private static void dump(View v, String ind) {
    System.out.println(ind + v + " click=" + v.hasOnClickListeners() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
  }

  private static void idle() throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    Thread.sleep(5);
  }

  private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++)
      idle();
    assertTrue(what + " (showing " + screen() + ")", condition.getAsBoolean());
  }
}
