/*
 * Exercises ItemAdapter with one header row and two category rows in a RecyclerView that is
 * attached to an activity window and laid out by hand at a fixed size. It checks the rows' titles,
 * the fade-in on forward scroll and click delivery to each item's callback. It also checks that
 * setItems rebinds a row whose item is equal but whose count changed.
 */
package app.list.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.cts.lakewooddafyomi.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.list.holders.BaseViewHolder;
import app.list.items.ListItem;
import app.weldaro.CategoryItem;
import app.weldaro.MainHeaderItem;
import model.Category;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemAdapterTest {

  @Test
  public void rowsAreInflatedByLayoutBoundFadedInAndClickedAndSetItemsRebinds() {
    // Wrapping the application in AppTheme gives the inflated rows a theme to resolve against.
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    Category gemara = Category.createPlaceholder(context, "Gemara");
    Category mishna = Category.createPlaceholder(context, "Mishna");
    List<Category> clicked = new ArrayList<>();
    // The mishna item passes true where gemara passes a count, and its row reads View All Mishna
    // instead of a number.
    List<ListItem<? extends BaseViewHolder>> items = Arrays.asList(
        new MainHeaderItem("head", "Bites", null, null),
        new CategoryItem(gemara, 5, clicked::add),
        new CategoryItem(mishna, null, true, clicked::add));
    ItemAdapter<ListItem<? extends BaseViewHolder>> adapter = new ItemAdapter<>(items);
    // Turns on fading rows in as the list scrolls forward.
    adapter.setAnimateOnForwardScroll(true);
    RecyclerView list = new RecyclerView(context);
    list.setLayoutManager(new LinearLayoutManager(context));
    list.setAdapter(adapter);
    // Attached to a window, as a screen's list is, so the row animations run.
    Robolectric.buildActivity(Activity.class).setup().get().setContentView(list);
    // Measuring and laying out at 1080 by 1920 makes the list create and bind all three rows
    // without waiting for a frame.
    layOut(list);

    assertEquals(3, list.getChildCount());
    assertEquals("Bites", title(list, 0));
    assertEquals("Gemara (5)", title(list, 1));
    assertEquals("View All Mishna", title(list, 2));
    // Rows coming into view forward fade in; going back (reverse, off here) shows them at once.
    assertEquals(0f, list.getChildAt(2).getAlpha(), 0f);
    // Idling the main looper for one second lets the fade finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(1f, list.getChildAt(2).getAlpha(), 0f);
    assertSame(list, adapter.getParentView());
    // Clicking the third row hands its category, mishna, to the shared clicked list.
    list.getChildAt(2).performClick();
    assertEquals(Collections.singletonList(mishna), clicked);

    // The same category with another count is an equal item, yet its row shows the new count.
    adapter.setItems(Collections.singletonList(new CategoryItem(gemara, 6, clicked::add)));
    layOut(list);
    assertEquals(1, list.getChildCount());
    assertEquals("Gemara (6)", title(list, 0));
    // The rebound row is already opaque, so setItems does not fade it in again.
    assertEquals(1f, list.getChildAt(0).getAlpha(), 0f);
    // An out-of-range position gives null rather than throwing.
    assertNull(adapter.getItem(-1));
  }

  private static void layOut(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 1920);
  }

  private static String title(RecyclerView list, int row) {
    return ((TextView) list.getChildAt(row).findViewById(R.id.tvTitle)).getText().toString();
  }
}
