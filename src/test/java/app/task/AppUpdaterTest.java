/*
 * Runs AppUpdater.runUpdate against the local ContentServer that the AppHost rule starts, then
 * checks what the sync wrote, through DatabaseHelper, CatalogProvider and DbQueries. One test
 * syncs twice and checks that the second run asks each table only for rows newer than the since
 * value the first run stored. Another builds version 7 and version 8 schemas by hand and lets the
 * helper upgrade them before syncing. A third stops the server first and expects failure with no
 * sync time recorded. AppHost clears DatabaseHelper's static instance around each test, so every
 * test opens its database anew.
 */
package app.task;

import static com.dradavan.app.AppHost.dafTitle;
import static com.dradavan.app.AppHost.day;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import model.BaseItem;
import model.DafItem;
import model.DafSection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Catalog sync and search against the stand-in content server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
  /**
   * The rule starts the server and points the app's server setting at it before each test, and
   * stops it after.
   */
  @Rule public final AppHost host = new AppHost();
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void updateFillsTheCatalogThenAsksOnlyForNewerItems() {
    assertTrue(AppUpdater.runUpdate(context));

    SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
    // Table names and expected row counts pair up by index, and the counts must match the rows the
    // server's data yields.
    String[] tables = {"daftags", "others", "othertags", "othercats", "otherxdafim", "othersugya", "othersft"};
    long[] counts = {2, 8, 5, 6, 3, 2, 8};
    for (int i = 0; i < tables.length; i++) {
      // The table name is the assertion message, so a failure names the table whose count differs.
      assertEquals(tables[i], counts[i], DatabaseUtils.queryNumEntries(db, tables[i]));
    }
    // The provider reads back the settings the same sync stored: the splash text, the banner and
    // the categories.
    CatalogProvider provider = CatalogProvider.getInstance(context);
    assertTrue(provider.getSplashText().startsWith("This month's learning"));
    assertEquals("Learn the daf with us", provider.getBannerTitle());
    assertEquals("229", provider.getBannerAudioId());
    assertEquals(4, provider.getCategories(context).size());
    // A positive sync time here is the counterpart of the failing-server test, which expects it to
    // stay 0.
    assertTrue(provider.getLastSyncTime() > 0);

    // Each day's daf from the first of the previous month to tomorrow, each searchable.
    assertEquals(DatabaseUtils.queryNumEntries(db, "daf"), DatabaseUtils.queryNumEntries(db, "dafft"));
    // first is the first of the previous month; the loop starts at tomorrow (days = 1) and steps
    // back a day until it passes first. On the 10th, for example, it checks the 11th back to the
    // 1st, 11 days, plus the whole previous month.
    Calendar first = new GregorianCalendar();
    first.add(Calendar.MONTH, -1);
    first.set(Calendar.DAY_OF_MONTH, 1);
    for (int days = 1; !day(days).before(first); days--)
      assertEquals(dafTitle(days), DbQueries.getDafByDate(context, day(days)).title);

    // Erchin 29's shiur list: items of no cycle are kept, the category-198 one first.
    DafItem erchin29 = DbQueries.getDafByDate(context, new GregorianCalendar(2026, 11, 16));
    // The page is found by date, not by id, so this proves the date-to-daf reckoning lands on the
    // page the server's shiurim hang on.
    assertEquals("Erchin 29", erchin29.title);
    // The first section returned holds the shiurim, and its first item must be 5001, the
    // category-198 one.
    DafSection shiurim = DbQueries.getSections(context, erchin29, false).get(0);
    assertEquals("5001", shiurim.items.get(0).getId());

    // Clearing the logged requests leaves only the second run's requests for the checks below.
    host.server.requests.clear();
    assertTrue(AppUpdater.runUpdate(context));
    // The daf since value is read back from the sinces row the first run stored, so the check
    // holds whatever value was saved there.
    String dafSince = DatabaseUtils.stringForQuery(db, "SELECT modified FROM sinces WHERE _id=?", new String[] {"daf"});
    assertTrue(host.server.requests.contains("/api/daf?since=" + dafSince + "&v=a"));
    // The others table's since is written literally and must equal what the first run stored for
    // it.
    assertTrue(host.server.requests.contains("/api/others?since=2026-12-02-09-00-07-000000&v=a"));
    // Three requests in all: the two since-based fetches and one more that the contains checks do
    // not name.
    assertEquals(3, host.server.requests.size());

    // The query "candle" finds the title "Candles for Shabbos", so matching is not by exact word.
    ArrayList<BaseItem> found = DbQueries.search(context, "candle");
    assertEquals(1, found.size());
    assertEquals("Candles for Shabbos", found.get(0).getDisplayTitle().toString());
    // An unbalanced quote or parenthesis, which full-text MATCH rejects, is only a word break.
    assertEquals(found.get(0).getKey(), DbQueries.search(context, "\"candle").get(0).getKey());
    assertEquals(found.get(0).getKey(), DbQueries.search(context, "(candle").get(0).getKey());
  }

  /** A database an earlier version of the app left at version 7 or 8 is brought to 10 and syncs. */
  @Test
  public void anOlderDatabaseIsUpgradedAndSyncs() {
    // The version 7 schema; version8 adds its columns and tables on top, so a version 8 database
    // is these statements plus those.
    String[] version7 = {
        "create table daf( _id text primary key, isParent integer, parent text, title text NOT NULL, author text, published text, audio text, seq integer, prefix text, position integer, duration integer, runtime integer, download integer, checked integer, favorite text);",
        "create table daftags( _id text, tag text );",
        "create virtual table dafft using fts3 (keywords, tokenize=porter);",
        "create table others( _id text primary key, isParent integer, parent text, title text NOT NULL, author text, published text, audio text, artwork text, content text, position integer, duration integer, runtime integer, download integer, checked integer, favorite text);",
        "create virtual table othersft using fts3 (keywords, tokenize=porter);",
        "create table sinces( _id text primary key, modified text );"};
    String[] version8 = {
        "ALTER TABLE daf ADD COLUMN video text;", "ALTER TABLE daf ADD COLUMN pdf text;",
        "ALTER TABLE others ADD COLUMN video text;", "ALTER TABLE others ADD COLUMN fdaf text;",
        "create table othertags( _id text, tag text );", "create table othercats( _id text, cat text);",
        "create table otherxdafim( _id text, xdafim text );", "create table othersugya( _id text, sugya text );"};
    // Each pass closes the helper and clears its static instance, so the next getInstance opens
    // the hand-built file and runs the upgrade from that version.
    for (int version = 7; version <= 8; version++) {
      DatabaseHelper.getInstance(context).close();
      ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
      // The name must be the file DatabaseHelper opens, or the upgrade would run against a
      // different database.
      context.deleteDatabase("lkwd.db");
      SQLiteDatabase old = context.openOrCreateDatabase("lkwd.db", Context.MODE_PRIVATE, null);
      for (String sql : version7)
        old.execSQL(sql);
      // The loop condition skips the version 8 statements entirely when version is 7.
      for (int i = 0; version == 8 && i < version8.length; i++)
        old.execSQL(version8[i]);
      // The stored user version is what SQLiteOpenHelper compares to decide which upgrade steps
      // run.
      old.setVersion(version);
      old.close();

      assertTrue("from " + version, AppUpdater.runUpdate(context));
      SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
      // Both starting versions must end at 10, and the sync must then fill daf and others on the
      // upgraded schema.
      assertEquals(10, db.getVersion());
      assertEquals(dafTitle(0), DbQueries.getDafByDate(context, day(0)).title);
      assertEquals(8, DatabaseUtils.queryNumEntries(db, "others"));
    }
  }

  @Test
  public void updateFailsWhileTheServerIsDown() {
    // With the server stopped, the sync's requests fail, so runUpdate returns false and the last
    // sync time keeps its initial 0.
    host.server.stop();
    assertFalse(AppUpdater.runUpdate(context));
    assertEquals(0, CatalogProvider.getInstance(context).getLastSyncTime());
  }
}
