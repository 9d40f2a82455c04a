/*
 * Drives the Home tab of ActivityMain under Robolectric after a catalog sync, checking the banner
 * row, the day carousel, today's card buttons, the player bar and the surprise-me row. The rule's
 * host fixes today's daf before the sync runs. Setup then waits until the home list has more than
 * one row and the carousel has bound its last card, so no test starts early. The helpers row,
 * carousel and card walk from the home list's view holders down to the carousel's holders.
 * carousel and card return null while a holder is unbound, so waitFor can poll them without
 * throwing.
 */
package app.fragment;

import static com.dradavan.app.AppHost.click;
import static com.dradavan.app.AppHost.daf;
import static com.dradavan.app.AppHost.dafTitle;
import static com.dradavan.app.AppHost.findText;
import static com.dradavan.app.AppHost.idle;
import static com.dradavan.app.AppHost.playbackState;
import static com.dradavan.app.AppHost.rows;
import static com.dradavan.app.AppHost.screen;
import static com.dradavan.app.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.pribemex.DafProgress;
import app.task.AppUpdater;
import app.ui.binding.ControlsBinding;
import app.util.DateUtils;
import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.AppHost;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;
import com.dradavan.app.streamer.MediaSessionServiceShadows;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.card.MaterialCardView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import model.BaseItem;

/**
 * The Home tab from ActivityMain, with the catalog synced from the stand-in content server,
 * whose shiurim of Erchin 29 hang here on today's daf: the banner, the carousel of the last eight
 * days with today's card selected, and "surprise me".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest {
  /**
   * Rule that launches the activity and owns the data directory, which
   * bannerViewOpensItsParentsChildren edits in place before syncing again.
   */
  @Rule public final AppHost host = new AppHost(true);
  private ActivityMain activity;
  private Context context;

  @Before
  public void syncAndLaunch() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // Runs before the update so the synced shiurim land on today's daf; the carousel, today's card
    // and the banner all read from that.
    host.hangOnToday();
    // The sync must succeed before launch, or Home opens with no catalog to show.
    assertTrue(AppUpdater.runUpdate(context));
    activity = host.launch();
    // Card 7 is the last of eight carousel days, so waiting on it means today's card is bound;
    // more than one child means the carousel row at position 1 exists.
    waitFor("the Home tab after the splash", () -> screen(activity) instanceof HomeFragment && rows(activity) != null && rows(activity).getChildCount() > 1 && card(7) != null);
  }

  @Test
  public void homeShowsTheBannerTheDaysWithTodaySelectedAndSurpriseMe() throws Exception {
    assertEquals(R.id.tab_home, activity.<BottomNavigationView>findViewById(R.id.bottomNavigation).getSelectedItemId());
    View banner = row(0);
    assertEquals("Learn the daf with us", text(banner, R.id.tvTitle));
    assertEquals("Listen", text(banner, R.id.btnAction));

    // Eight cards are the seven days before today plus today, which is why index 7 is today and 6
    // is yesterday.
    assertEquals(8, carousel().getAdapter().getItemCount());
    View today = card(7);
    assertEquals(dafTitle(0), text(today, R.id.tv1));
    assertEquals(DateUtils.mediumDate.format(new Date()), text(today, R.id.tv2));
    assertEquals(View.VISIBLE, today.findViewById(R.id.chipToday).getVisibility());
    // Selection is read from the card's stroke colour, see isSelected.
    assertTrue(isSelected(today));
    // Today's sections under the carousel.
    assertEquals(dafTitle(0), text(row(1), R.id.tvExtraTitle));
    assertNotNull(findText(row(1), "Reid on Erchin 29"));

    // Row 2 is the surprise-me row; its minutes label carries a trailing space and starts at 5.
    assertEquals("5 ", text(row(2), R.id.tvNumMinutes));
  }

  /** The carousel reports the day it snaps to once scrolling stops. */
  @Test
  public void scrollingToThePreviousDaySelectsIt() throws Exception {
    // The selection only moves once scrolling settles, so the change is waited for rather than
    // asserted right after the click.
    click(row(1).findViewById(R.id.touchAreaPrevious));
    waitFor("yesterday selected", () -> card(6) != null && isSelected(card(6)));
    assertEquals(dafTitle(-1), text(card(6), R.id.tv1));
    assertFalse(isSelected(card(7)));
    // The sections under the carousel follow the selected day, not just today.
    assertEquals(dafTitle(-1), text(row(1), R.id.tvExtraTitle));
  }

  @Test
  public void todaysCardButtonsAct() throws Exception {
    CatalogProvider provider = CatalogProvider.getInstance(context);
    click(card(7).findViewById(R.id.btnMarkComplete));
    // daf(0) gives tractate and number joined by a slash, split here so completion can be queried
    // by tractate and integer daf.
    String[] today = daf(0).split("/");
    assertTrue(DafProgress.isDafCompleted(provider, today[0], Integer.parseInt(today[1])));

    click(card(7).findViewById(R.id.btnFave));
    // The favourite is polled from a freshly loaded row rather than asserted at once.
    waitFor("a favourite", () -> Boolean.TRUE.equals(stored().isFavorite()));

    click(card(7).findViewById(R.id.btnDownload));
    // Robolectric's DownloadManager shadow counts enqueued requests, so exactly one means the
    // click enqueued a single download.
    assertEquals(1, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    waitFor("the download's id stored", () -> stored().getDownloaded() != null);

    click(card(7).findViewById(R.id.btnPlay));
    assertEquals("daf", MediaRxBus.getCurrentItem().getType());
    // The item handed to MediaRxBus is today's stored row, matched by id.
    assertEquals(stored().getId(), MediaRxBus.getCurrentItem().getId());

    click(card(7).findViewById(R.id.clickableArea));
    // Tapping the card body opens today's detail screen, whose title must equal today's daf title.
    waitFor("today's detail", () -> screen(activity) instanceof FragmentDetail && dafTitle(0).equals(String.valueOf(((FragmentDetail) screen(activity)).getTitle(activity))));
  }

  /** The server's banner action is "daf" with Erchin 29 as its audio id. */
  @Test
  public void bannerActionOpensItsDaf() throws Exception {
    click(row(0).findViewById(R.id.btnAction));
    waitFor("the banner's daf", () -> screen(activity) instanceof FragmentDetail && "Erchin 29".equals(String.valueOf(((FragmentDetail) screen(activity)).getTitle(activity))));
  }

  /** Action "3" shows View, which opens the children of the banner's parent row. */
  @Test
  public void bannerViewOpensItsParentsChildren() throws Exception {
    Path config = host.data.resolve("config.properties");
    // Rewrites the synced config so the banner's action becomes 3 and its view id 7000, then syncs
    // again. The replacements need the exact default lines; if either is absent nothing changes
    // and the wait below times out.
    Files.writeString(config, Files.readString(config).replace("banner.action=daf", "banner.action=3").replace("banner.viewId=200", "banner.viewId=7000"));
    assertTrue(AppUpdater.runUpdate(context));
    waitFor("the View button", () -> "View".equals(text(row(0), R.id.btnAction)));
    click(row(0).findViewById(R.id.btnAction));
    // Action 3 opens a MasechtaListFragment listing that parent's children, one of which is Trust
    // in Hashem.
    waitFor("the parent's children", () -> screen(activity) instanceof MasechtaListFragment && rows(activity) != null && findText(rows(activity), "Trust in Hashem") != null);
  }

  /**
   * Played from today's card, the collapsed player above the tabs shows it, pauses and
   * resumes it, and opens the panel; Back collapses the panel to it.
   */
  @Test
  @Config(shadows = {MediaSessionServiceShadows.Session.class, MediaSessionServiceShadows.Controller.class,
      MediaSessionServiceShadows.Controls.class})
  public void playerBarShowsTheItemPlayingAndOpensThePanel() throws Exception {
    View bar = activity.findViewById(R.id.playerBar);
    View panel = activity.findViewById(R.id.playerPanel);
    // The bar stays hidden until something plays.
    assertFalse(bar.isShown());
    click(card(7).findViewById(R.id.btnPlay));
    // Binding the bar gives the test its title view and play button.
    ControlsBinding controls = ControlsBinding.bind(bar);
    waitFor("the bar", () -> bar.isShown() && dafTitle(0).contentEquals(controls.titleView.getText()));
    waitFor("playing", () -> playbackState() == PlaybackStateCompat.STATE_PLAYING);
    // The same button pauses and resumes; each state is waited for because the session reports it
    // after the click.
    click(controls.playButton);
    waitFor("paused", () -> playbackState() == PlaybackStateCompat.STATE_PAUSED);
    click(controls.playButton);
    waitFor("playing again", () -> playbackState() == PlaybackStateCompat.STATE_PLAYING);

    // Tapping the collapsed bar expands the panel and hides the bar; Back then collapses the panel
    // instead of leaving the screen.
    click(bar);
    assertTrue(panel.isShown());
    assertFalse(bar.isShown());
    activity.onBackPressed();
    assertFalse(panel.isShown());
    assertTrue(bar.isShown());
  }

  /** Two minutes leave one short shiur: "Candles for Shabbos" (2 min), not the 4 min one. */
  @Test
  public void surpriseMePlaysAShortShiurOfTheChosenMinutes() throws Exception {
    View surprise = row(2);
    ((SeekBar) surprise.findViewById(R.id.seekbar)).setProgress(1);
    // Progress 1 reads as 2 minutes.
    assertEquals("2 ", text(surprise, R.id.tvNumMinutes));
    click(surprise.findViewById(R.id.btnSurpriseMe));
    waitFor("a short shiur playing", () -> MediaRxBus.getCurrentItem() != null);
    // 5003 is Candles for Shabbos, the one shiur short enough for two minutes.
    assertEquals("5003", MediaRxBus.getCurrentItem().getId());
  }

  /**
   * Loads today's daf row from the database on every call, so waits see the latest favourite and
   * download fields.
   */
  private BaseItem stored() {
    return DbQueries.getDafByDate(context, new GregorianCalendar());
  }

  /**
   * A card counts as selected when its stroke is the accent blue colour.
   */
  private boolean isSelected(View card) {
    return ((MaterialCardView) card.findViewById(R.id.cardViewCarousel)).getStrokeColor() == ContextCompat.getColor(context, R.color.accent_blue);
  }

  /** The home list's row at this position, scrolled into view. */
  private View row(int position) {
    // Scrolling and idling lets the list bind the holder; without it an off-screen row's holder is
    // null and reading itemView throws.
    rows(activity).scrollToPosition(position);
    idle();
    return rows(activity).findViewHolderForAdapterPosition(position).itemView;
  }

  private RecyclerView carousel() {
    // The carousel lives inside home row 1; null while that row is unbound.
    RecyclerView.ViewHolder holder = rows(activity).findViewHolderForAdapterPosition(1);
    return holder == null ? null : holder.itemView.findViewById(R.id.recyclerView);
  }

  private View card(int position) {
    RecyclerView carousel = carousel();
    // Positions are carousel adapter positions, from 0 for the oldest day to 7 for today.
    RecyclerView.ViewHolder holder = carousel == null ? null : carousel.findViewHolderForAdapterPosition(position);
    return holder == null ? null : holder.itemView;
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
