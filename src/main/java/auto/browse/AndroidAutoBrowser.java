/*
 * Builds the browse tree that car head units show, from local database and catalog queries.
 * onGetRoot hands every client the fixed root id "MEDIA_ROOT_ID" with list-style hints.
 * onLoadChildren detaches the result and runs loadChildren on the IO scheduler, then delivers the
 * list on the main thread. loadChildren routes each parent id to a builder that appends to one
 * shared list: the root gives four browsable tabs, and the tab ids and the "CAT/", "MASECHTA/" and
 * "DAILY/" ids each lead to their own builder. Every playable entry is made by toMediaItem, and
 * pending loads are tracked in a container that dispose() ends.
 */
package auto.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.utils.MediaConstants;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.pribemex.PribeMex;
import app.util.CollectionUtils;
import app.util.DateUtils;
import app.util.UiUtils;

import com.android.cts.lakewooddafyomi.R;
import com.rustybrick.util.RBLog;

import disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import model.Advertisement;
import model.BaseItem;
import model.Category;
import model.DafItem;
import model.DafSection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Handles building MediaBrowserCompat.MediaItem's for car head units.
 */
public class AndroidAutoBrowser {

  /**
   * Extras keys written by toMediaItem: the duration in milliseconds, and the advertisement flag
   * set to 1.
   */
  public static final String EXTRA_METADATA_KEY_ADVERTISEMENT = "android.media.metadata.ADVERTISEMENT";
  public static final String EXTRA_METADATA_KEY_DURATION = "android.media.metadata.DURATION";
  /**
   * Decoded on the first root load and then reused on later root loads.
   */
  private Bitmap homeIcon = null;
  private Bitmap waveIcon = null;
  /**
   * Subscriptions of loads that are still running; null until the first load subscribes.
   */
  private CompositeDisposable disposables;

  /**
   * A missing or already disposed container is replaced with a new one, so loads started after
   * dispose() are still tracked.
   */
  private void addDisposable(Disposable disposable) {
    if (disposable == null) return;

    if (disposables == null || disposables.isDisposed()) {
      disposables = new CompositeDisposable();
    }
    disposables.add(disposable);
  }

  /**
   * Runs on an IO thread. Exact tab ids are checked before the prefixed ids, and any id that
   * matches no branch returns an empty list.
   */
  private List<MediaBrowserCompat.MediaItem> loadChildren(String parentId, Context ctx)
      throws Exception {
    List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
    RBLog.log("AndroidAutoNavService", "Loading root");
    if ("MEDIA_ROOT_ID".equals(parentId)) {
      // Each icon is decoded once per instance instead of on every root request.
      if (homeIcon == null) {
        homeIcon = BitmapFactory.decodeResource(ctx.getResources(),
            R.drawable.new_tab_home);
      }
      if (waveIcon == null) {
        waveIcon = BitmapFactory.decodeResource(ctx.getResources(),
            R.drawable.new_tab_wave);
      }

      // Tab media ids must match the branches below, or browsing into that tab returns nothing.
      MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId("TAB_HOME")
          .setTitle(ctx.getString(R.string.car_tab_home)).setIconBitmap(homeIcon).build();
      mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

      description = new MediaDescriptionCompat.Builder().setMediaId("TAB_REID_BITES")
          .setTitle(ctx.getString(R.string.car_tab_reid_bites)).setIconBitmap(waveIcon).build();
      mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

      // The last two tabs use resource URIs instead of decoded bitmaps.
      description = new MediaDescriptionCompat.Builder().setMediaId("TAB_MASECHTA")
          .setTitle(ctx.getString(R.string.car_tab_by_masechta))
          .setIconUri(UiUtils.getResourceUri(ctx, R.drawable.ic_round_calendar_month_48)).build();
      mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

      description = new MediaDescriptionCompat.Builder().setMediaId("TAB_FAVORITES")
          .setTitle(ctx.getString(R.string.car_tab_favorites))
          .setIconUri(UiUtils.getResourceUri(ctx, R.drawable.ic_round_star_48)).build();
      mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
    }
    // -------- home tab
    else if ("TAB_HOME".equals(parentId)) {
      addRecentDays(ctx, mediaItems);
    }
    // ---- category tab
    else if ("TAB_REID_BITES".equals(parentId)) {
      addCategoryTab(ctx, mediaItems);
    }

    // ---- masechta tab
    else if ("TAB_MASECHTA".equals(parentId)) {
      addMasechtaTab(ctx, mediaItems);
    }

    // ---- favorites tab
    else if ("TAB_FAVORITES".equals(parentId)) {
      addFavorites(ctx, mediaItems);
    }

    else if (parentId.startsWith("CAT/")) {
      addCategoryChildren(ctx, parentId, mediaItems);
    }
    else if (parentId.startsWith("MASECHTA/")) {
      addMasechtaPages(ctx, parentId, mediaItems);
    }
    else if (parentId.startsWith("DAILY/")) {
      addDailyChildren(ctx, parentId, mediaItems);
    }
    return mediaItems;
  }

  /**
   * Lists every top-level "daf" row (null parent) as a browsable "MASECHTA/<id>" entry, which
   * leads into addMasechtaPages.
   */
  private void addMasechtaTab(Context ctx, List<MediaBrowserCompat.MediaItem> mediaItems) {
    ArrayList<BaseItem> masechtas = DbQueries.getChildren(ctx, "daf", null);
    for (BaseItem masechta : masechtas) {
      MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId("MASECHTA/" + masechta.getId())
          .setTitle(masechta.getDisplayTitle()).build();
      mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
    }
  }

  /**
   * The page count comes from the masechta's prefix, so a loaded item that is not a DafItem gives
   * 0 pages and an empty list. The loop then looks for pages 2 through pageCount. For example,
   * pageCount 64 runs seq 0 to 62, which looks for pages 2 to 64, and pages with no matching child
   * are skipped.
   */
  private void addMasechtaPages(Context ctx, String parentId, List<MediaBrowserCompat.MediaItem> mediaItems) {
    String[] parts = parentId.split("/");
    if (parts.length != 2) return;

    String masechtaId = parts[1];
    // load the masechta item
    BaseItem masechta = DbQueries.loadItem(DatabaseHelper.getInstance(ctx), "daf", masechtaId);
    // load the children of the masechta
    ArrayList<BaseItem> masechtaChildren = DbQueries.getChildren(ctx, "daf", masechtaId);

    int pageCount = 0;
    if (masechta instanceof DafItem) {
      DafItem dafMasechta = (DafItem)masechta;
      pageCount = PribeMex.getPageCount(dafMasechta.prefix);
    }

    // children start at 2
    for (int seq=0; seq < pageCount-1; seq++) {
      // find the item that matches the current daf number
      int finalSeq = seq;
      // Linear search of all children for each page number.
      int pos = CollectionUtils.indexOf(masechtaChildren, item -> matchesPageNumber(finalSeq, item));
      BaseItem dafItem = pos >= 0 ? masechtaChildren.get(pos) : null;

      if (dafItem != null) {
        // if dafItem is a parent item
        if (dafItem.isParentItem()) {
          // convert to a Category in order to display the correct title
          Category cat = new Category();
          cat.id = dafItem.getId();
          cat.setLabel(dafItem.getDisplayTitle());
          cat.loaded = true;
          MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
              .setMediaId("MASECHTA/" + cat.id)
              .setTitle(cat.getLabel())
              .build();
          mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));

        } else {
          // otherwise, add a playable item for the daf
          mediaItems.add(toMediaItem(ctx, dafItem));
        }
      }
    }
  }

  /**
   * Subcategories come first as browsable "CAT/" entries, followed by the category's own items
   * with advertisements left out. An unknown category id adds nothing.
   */
  private void addCategoryChildren(Context ctx, String parentId, List<MediaBrowserCompat.MediaItem> mediaItems) {
    String[] parts = parentId.split("/");
    if (parts.length != 2) return;

    String categoryId = parts[1];
    Category cat = Category.findById(ctx, categoryId, CatalogProvider.getInstance(ctx));
    if (cat != null) {
      if (cat.children != null && cat.children.size() > 0) {
        for (Category c : cat.children) {
          MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
              .setMediaId("CAT/" + c.id)
              .setTitle(c.getLabel())
              .build();
          mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
      }

      // Load the items in the category
      ArrayList<BaseItem> items = DbQueries.getByCategory(ctx, cat.id);
      for (BaseItem item : items) {

        if (item instanceof Advertisement) {
          continue;
        }
        mediaItems.add(toMediaItem(ctx, item));
      }
    }
  }

  /**
   * Every favorite becomes a playable entry; advertisements are not filtered out here.
   */
  private void addFavorites(Context ctx, List<MediaBrowserCompat.MediaItem> mediaItems) {
    ArrayList<BaseItem> items = DbQueries.getFavorites(ctx);
    for (BaseItem item : items) {
      mediaItems.add(toMediaItem(ctx, item));
    }
  }

  /**
   * Lists the day's daf item first, then the items of sections flagged ownQueue, with
   * advertisements skipped. A missing daily item gives an empty list.
   */
  private void addDailyChildren(Context ctx, String parentId, List<MediaBrowserCompat.MediaItem> mediaItems) {
    ArrayList<DafSection> dailyChildren;

    String[] parts = parentId.split("/");
    if (parts.length != 2) return;

    // ---- daily children

    String mediaId = parts[1];
    dailyChildren = null;
    // load the daily item
    BaseItem dailyItem = DbQueries.loadItem(DatabaseHelper.getInstance(ctx), "daf", mediaId);
    if (dailyItem != null) {
      dailyChildren = DbQueries.getSections(ctx, dailyItem, false);
    }

    // add the daily daf item as the first child
    if (dailyItem != null) mediaItems.add(toMediaItem(ctx, dailyItem));

    // add the daily children
    if (dailyChildren != null) {
      for (DafSection dafSection : dailyChildren) {
        if (dafSection.items != null && dafSection.ownQueue) {
          for (BaseItem dailyChild : dafSection.items) {
            // skip advertisements
            if (dailyChild instanceof Advertisement) {
              continue;
            }
            mediaItems.add(toMediaItem(ctx, dailyChild));
          }
        }
      }
    }

  }

  /**
   * Walks back from today's local midnight over 8 days, so a run on the 10th queries the 10th
   * through the 3rd. Days with no daf are skipped. The first day is titled with the "today" string
   * and the others with the medium date format.
   */
  private void addRecentDays(Context ctx, List<MediaBrowserCompat.MediaItem> mediaItems) {
    Calendar c = Calendar.getInstance();
    // zero out the time
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);

    for (int x = 0; x < 8; x++) {
      DafItem dafItem = DbQueries.getDafByDate(ctx, c);
      if (dafItem != null) {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
            .setMediaId("DAILY/" + dafItem.getId())
            .setTitle(x == 0 ? ctx.getString(R.string.todays_daf_title) : DateUtils.mediumDate.format(c.getTime()))
            .setSubtitle(dafItem.getDisplayTitle())
            .build();
        mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
      }

      // Calendar rolls over month boundaries, so stepping back from the 1st of a month lands on
      // the last day of the month before.
      c.add(Calendar.DAY_OF_MONTH, -1);
    }
  }

  /**
   * Top-level catalog categories, each opening into addCategoryChildren.
   */
  private void addCategoryTab(Context ctx, List<MediaBrowserCompat.MediaItem> mediaItems) {
    CatalogProvider catalog = CatalogProvider.getInstance(ctx);
    ArrayList<Category> cats = catalog.getCategories(ctx);
    for (Category cat : cats) {
      MediaDescriptionCompat description = new MediaDescriptionCompat.Builder().setMediaId("CAT/" + cat.id)
          .setTitle(cat.getLabel())
          .build();
      mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
    }
  }

  /**
   * Runtime is in seconds and is stored in milliseconds; for example, 90 becomes 90000. A null
   * runtime leaves the duration out. The media id is the item's key, the same value
   * MediaIdParser.getMediaId returns.
   */
  private MediaBrowserCompat.MediaItem toMediaItem(Context ctx, BaseItem item) {
    Bundle extras = new Bundle();
    Long duration = item.getRuntime();
    if (duration != null) {
      extras.putLong(EXTRA_METADATA_KEY_DURATION, TimeUnit.SECONDS.toMillis(duration));
    }
    if (item instanceof Advertisement) {
      extras.putLong(EXTRA_METADATA_KEY_ADVERTISEMENT, 1);
    }

    MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
        .setMediaId(item.getKey())
        .setTitle(item.getDisplayTitle())
        .setSubtitle(item.getAuthor())
        .setExtras(extras) // add duration to extras
        .build();
    return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
  }

  // ---------------------------
  // Public methods
  // ---------------------------

  public void dispose() {
    if (disposables != null && !disposables.isDisposed()) {
      disposables.dispose();
    }
  }

  /**
   * The client package, uid and hints are ignored, so every client gets the same root. Browsable
   * children are styled as category list items and playable ones as list items.
   */
  public MediaBrowserServiceCompat.BrowserRoot onGetRoot(Context ctx, String clientPackageName, int clientUid, Bundle rootHints) {
    // Returns a root ID that clients can use with onLoadChildren() to retrieve
    // the content hierarchy.
    Bundle extras = new Bundle();
    extras.putInt(MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_BROWSABLE,
        MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_CATEGORY_LIST_ITEM);
    extras.putInt(MediaConstants.DESCRIPTION_EXTRAS_KEY_CONTENT_STYLE_PLAYABLE,
        MediaConstants.DESCRIPTION_EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM);

    return new MediaBrowserServiceCompat.BrowserRoot("MEDIA_ROOT_ID", extras);
  }

  /**
   * detach() must come before this method returns, because the list is sent later from the
   * observer. On any exception from loadChildren, null is sent instead of a list.
   */
  public void onLoadChildren(Context ctx, @NonNull String parentId, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
    // let the system know that we are going to send the result later
    result.detach();

    // loadChildren runs inside this chain, and the SingleObserver callback below delivers its outcome.
    Single.fromCallable(() -> loadChildren(parentId, ctx))
        .subscribeOn(Schedulers
            .io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<List<MediaBrowserCompat.MediaItem>>() {
          @Override
          public void onSuccess(@NonNull List<MediaBrowserCompat.MediaItem> mediaItems) {
            RBLog.log("AndroidAutoNavService", "onLoadChildren onSuccess");
            result.sendResult(mediaItems);
          }

          @Override
          public void onError(@NonNull Throwable e) {
            RBLog.logError("AndroidAutoNavService", "onLoadChildren onError", e);
            result.sendResult(null);
          }

          @Override
          public void onSubscribe(@NonNull Disposable d) {
            addDisposable(d);
          }
        });
  }

  /**
   * Unlike onLoadChildren, this queries and sends the result on the calling thread. The extras are
   * ignored and advertisements are not filtered out.
   */
  public void searchChildren(Context ctx, @NonNull String query, Bundle extras, @NonNull MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
    ArrayList<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
    ArrayList<BaseItem> dbItems = DbQueries.search(ctx, query);
    for (BaseItem item : dbItems) {
      mediaItems.add(toMediaItem(ctx, item));
    }
    result.sendResult(mediaItems);
  }

  /**
   * Page numbers start at 2, so loop index 0 matches seq 2. The null check on seq comes first so
   * that unboxing it cannot throw.
   */
  private static boolean matchesPageNumber(int finalSeq, BaseItem item) {
    return item instanceof DafItem && ((DafItem) item).seq != null && ((DafItem) item).seq == finalSeq + 2;
  }
}
