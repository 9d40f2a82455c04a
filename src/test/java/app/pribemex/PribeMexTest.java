/*
 * Checks PribeMex's daf arithmetic: the current daf for a calendar day, and stepping by amud
 * within a tractate. Stepping crosses from b to the next daf's a and gives null past the
 * tractate's last amud.
 */
package app.pribemex;

import static org.junit.Assert.assertEquals;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PribeMexTest {

  @Test
  public void currentDafFollowsTheCycleAcrossTractates() {
    assertEquals("erchin/29", PribeMex.getCurrentDaf(new GregorianCalendar(2026, 11, 16)));
    assertEquals("erchin/30", PribeMex.getCurrentDaf(new GregorianCalendar(2026, 11, 17)));
  }

  @Test
  public void amudSteppingCrossesDafAndStopsAtTheEnd() {
    assertEquals("12b", PribeMex.getNextDaf("berachos", "12a"));
    assertEquals("13a", PribeMex.getNextDaf("berachos", "12b"));
    assertEquals(null, PribeMex.getNextDaf("berachos", PribeMex.getLastDaf("berachos")));
  }
}
