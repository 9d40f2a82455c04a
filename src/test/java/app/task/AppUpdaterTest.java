package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import com.dradavan.app.AppHost;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import model.BaseItem;
import model.DafItem;
import model.DafSection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Catalog sync and search against the stand-in content server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
  @Rule public final AppHost host = new AppHost();
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void updateFillsTheCatalogThenAsksOnlyForNewerItems() {
    assertTrue(AppUpdater.runUpdate(context));

    SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
    String[] tables = {"daf", "daftags", "dafft", "others", "othertags", "othercats", "otherxdafim", "othersugya", "othersft"};
    long[] counts = {10, 2, 10, 8, 5, 6, 3, 2, 8};
    for (int i = 0; i < tables.length; i++) {
      assertEquals(tables[i], counts[i], DatabaseUtils.queryNumEntries(db, tables[i]));
    }
    CatalogProvider provider = CatalogProvider.getInstance(context);
    assertTrue(provider.getSplashText().startsWith("This month's learning"));
    assertEquals("Learn the daf with us", provider.getBannerTitle());
    assertEquals("229", provider.getBannerAudioId());
    assertEquals(4, provider.getCategories(context).size());
    assertTrue(provider.getLastSyncTime() > 0);

    // Today's daf, and its shiur list: items of no cycle are kept, the category-198 one first.
    DafItem today = DbQueries.getDafByDate(context, new GregorianCalendar(2026, 11, 16));
    assertEquals("Erchin 29", today.title);
    DafSection todaysShiur = DbQueries.getSections(context, today, false).get(0);
    assertEquals("5001", todaysShiur.items.get(0).getId());

    host.server.requests.clear();
    assertTrue(AppUpdater.runUpdate(context));
    assertTrue(host.server.requests.contains("/api/daf?since=2026-12-01-08-00-09-000000&v=a"));
    assertTrue(host.server.requests.contains("/api/others?since=2026-12-02-09-00-07-000000&v=a"));
    assertEquals(3, host.server.requests.size());

    ArrayList<BaseItem> found = DbQueries.search(context, "candle");
    assertEquals(1, found.size());
    assertEquals("Candles for Shabbos", found.get(0).getDisplayTitle().toString());
  }

  @Test
  public void updateFailsWhileTheServerIsDown() {
    host.server.stop();
    assertFalse(AppUpdater.runUpdate(context));
    assertEquals(0, CatalogProvider.getInstance(context).getLastSyncTime());
  }
}
