/*
 * Inserts three Shabbos pages straight into the daf table, then asks DafIndexQuery.setRange for
 * the range shabbos/2 to shabbos/3. It checks that the returned ValueStore maps each page in the
 * range to its id and leaves out the page after the end.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import com.dradavan.app.AppHost;
import model.ValueStore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calendar's range of dafs: a month within one tractate. */
@RunWith(RobolectricTestRunner.class)
public class DafIndexQueryTest {
  @Rule public final AppHost host = new AppHost();
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void aRangeWithinOneTractateEndsAtItsEndPage() {
    DatabaseHelper helper = DatabaseHelper.getInstance(context);
    SQLiteDatabase db = helper.getWritableDatabase();
    // Each page's id and seq equal its page number, so the store's value for page 3 is "3".
    for (int page = 2; page <= 4; page++)
      db.execSQL("INSERT INTO daf (_id, isParent, title, published, prefix, seq) VALUES (?, 0, ?, ?, 'shabbos', ?)",
          new Object[] {String.valueOf(page), "Shabbos " + page, "2026-01-0" + page, page});

    ValueStore range = new DafIndexQuery().setRange(context, helper, "shabbos/2", "shabbos/3");
    assertEquals("2", range.getValue("shabbos", 2));
    assertEquals("3", range.getValue("shabbos", 3));
    // Page 4 exists in the table, so its absence shows the range stops at its end page rather than
    // at the end of the tractate.
    assertFalse(range.hasValue("shabbos", 4));
  }
}
