/*
 * Reads content from the app's SQLite database and turns rows of the daf and others tables and
 * their link tables (othercats, othersugya, otherxdafim and the tag tables) into DafItem and
 * OtherItem lists. Every method is static and keeps no state between calls. Each gets the readable
 * database from the DatabaseHelper singleton, runs a QueryBuilder or raw SQL query, maps rows with
 * BaseItem.listFromCursor or readStrings, and closes the cursor once it is read. Many lookups run
 * in two stages: they first collect ids from a link table, then load full rows by id, often
 * dropping ids tied to a given category through excludeCategorized. Related-content lookups chain
 * from getWithRelated to getSections, which calls getTodaysShiur, getRelatedDafim or
 * getRelatedBites.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.rustybrick.util.RBLog;

import app.util.CollectionUtils;
import app.util.CommonUtils;
import app.util.CursorUtils;
import app.util.Predicate;
import app.pribemex.PribeMex;
import model.Advertisement;
import model.BaseItem;
import model.DafItem;
import model.DafSection;
import model.OtherItem;
import query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class DbQueries {
	/**
	 * Returns the items in their input order, minus those whose id is linked in othercats to any
	 * of categoryIds. One query checks all ids at once. For example, items a, b and c, with only b
	 * listed under one of the categories, give a and c.
	 */
	@WorkerThread
	private static ArrayList<OtherItem> excludeCategorized(Context applicationContext, ArrayList<OtherItem> otherItems, ArrayList<String> categoryIds) {
		ArrayList<String> ids = new ArrayList<>();
		for (BaseItem item : otherItems) {
			ids.add(item.getId());
		}

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(applicationContext);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = new QueryBuilder()
			.select("_id").whereIn("cat", categoryIds)
			.whereIn("_id", ids).from("othercats")
			.execute(db);
		ArrayList<String> idsToExclude = readStrings(cursor, "_id");
		CursorUtils.close(cursor);

		ArrayList<OtherItem> result = new ArrayList<>();
		for (OtherItem item : otherItems) {
			if (!idsToExclude.contains(item.getId())) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Keeps the first occurrence of each element by equals and preserves order, so [a, b, a, c]
	 * gives [a, b, c]. Each check scans the result built so far.
	 */
	public static <T> ArrayList<T> removeDuplicates(ArrayList<T> input) {
		ArrayList<T> result = new ArrayList<>();
		for (T item : input) {
			if (!result.contains(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Runs a full-text search over daf and others through their dafft and othersft indexes. A null
	 * or empty query returns an empty list without opening the database. Each hit is re-read in
	 * full through loadItem, and the list is returned newest first.
	 */
	@WorkerThread
	public static ArrayList<BaseItem> search(Context context, String query) {
		if (TextUtils.isEmpty(query)) {
			return new ArrayList<>();
		}

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// The trailing '*' makes the full-text MATCH a prefix search. For example, "bera" matches
		// "berachos". Quotes and parentheses, which MATCH rejects when unbalanced, are dropped; the
		// index splits words on them anyway. The same string is bound to both MATCH placeholders.
		query = query.replaceAll("[\"()]", " ").trim() + "*";
		Cursor cursor = db.rawQuery("SELECT _id, 'daf' as tbl, published FROM daf" +
									" WHERE _id IN (SELECT docid FROM dafft WHERE dafft MATCH ?) " +
									" UNION ALL " +
									" SELECT _id, 'others' as tbl, published FROM others " +
									" WHERE _id IN (SELECT docid FROM othersft WHERE othersft MATCH ?) " +
									" ORDER BY published;", new String[]{query, query});
		ArrayList<BaseItem> result = new ArrayList<>();
		// The SQL orders rows by published ascending, but this loop only collects them; the Java
		// sort below sets the final order.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				// The literal tbl column records which table a row came from, so loadItem reads
				// the matching table.
				String tableName = cursor.getString(cursor.getColumnIndexOrThrow("tbl"));
				if (tableName != null && tableName.equals("daf")) {
					result.add(DbQueries.loadItem(databaseHelper, "daf", cursor.getString(cursor.getColumnIndexOrThrow("_id"))));
				} else {
					result.add(DbQueries.loadItem(databaseHelper, "others", cursor.getString(cursor.getColumnIndexOrThrow("_id"))));
				}
			}
		}

		// The arguments are swapped so that later published values sort first.
		Collections.sort(result, new Comparator<BaseItem>() {
			@Override
			public int compare(BaseItem lhs, BaseItem rhs) {
				return CommonUtils.compareNullable(rhs.getPublished(), lhs.getPublished());
			}
		});

		CursorUtils.close(cursor);
		return result;
	}

	/**
	 * Looks up others through othersugya in two steps: first the ids linked to any of the given
	 * sugya ids, then those rows from others, newest first. An id linked to several sugyas comes
	 * back once, because the second query filters with IN.
	 */
	@WorkerThread
	private static ArrayList<OtherItem> getOthersBySugyas(Context context, ArrayList<String> sugyaIds) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = new QueryBuilder()
			.whereIn("sugya", sugyaIds)
			.from("othersugya")
			.execute(db);
		ArrayList<String> otherIds = readStrings(cursor, "_id");
		CursorUtils.close(cursor);

		cursor = new QueryBuilder().whereIn("_id", otherIds)
			.orderByDesc("published")
			.from("others").execute(db);
		ArrayList<OtherItem> result = BaseItem.listFromCursor(OtherItem.class, cursor);
		CursorUtils.close(cursor);

		return result;
	}

	/**
	 * Picks one random row under the fixed parent id whose runtime is at most maxMinutes times 60;
	 * a maxMinutes of 5 binds "300". Returns null when no row qualifies.
	 */
	@Nullable
	@WorkerThread
	public static OtherItem getRandomShortOther(Context context, int maxMinutes) {
		OtherItem result = null;
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT * from others where parent=? and runtime<=? order by random() limit 1;",
									new String[]{"5697982787747840", Integer.toString(maxMinutes * 60)});
		if (cursor.moveToNext()) {
			result = new OtherItem();
			result.readFromCursor(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * Reads every cat value linked to the item in othercats; an item with no rows gives an empty
	 * list.
	 */
	@WorkerThread
	public static ArrayList<String> getCategoryIds(Context context, OtherItem otherItem) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = new QueryBuilder().from("othercats")
			.where("_id", otherItem.getId()).execute(db);
		ArrayList<String> result = readStrings(cursor, "cat");
		CursorUtils.close(cursor);
		return result;
	}

	/**
	 * PribeMex.getCurrentDaf gives a string of two slash-separated parts, used as the daf row's
	 * prefix and seq. The result is null when that string is null, does not split into exactly two
	 * parts, or matches no row. When several rows match, the first one read is returned.
	 */
	@WorkerThread
	public static DafItem getDafByDate(Context context, Calendar date) {
		DafItem result = null;

		String fdaf = PribeMex.getCurrentDaf(date);

		if (fdaf != null) {
			String[] fdafParts = fdaf.split("/");
			if (fdafParts.length == 2) {
				DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
				SQLiteDatabase db = databaseHelper.getReadableDatabase();
				Cursor cursor = new QueryBuilder().where("prefix", fdafParts[0])
					.where("seq", fdafParts[1]).from("daf").execute(db);
				ArrayList<DafItem> items = BaseItem.listFromCursor(DafItem.class, cursor);
				CursorUtils.close(cursor);
				if (items.size() >= 1) {
					result = items.get(0);
				}
			}
		}
		return result;
	}

	/**
	 * Collects daf and others rows whose download column is set and above zero. Each query is
	 * ordered on its own, so the combined list is sorted again to put the newest published first
	 * across both tables.
	 */
	public static ArrayList<BaseItem> getDownloaded(Context context) {
		ArrayList<BaseItem> downloaded = new ArrayList<>();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = new QueryBuilder().from("daf")
			.whereRaw("download IS NOT NULL")
			.whereRaw("download > 0")
			.orderByDesc("published")
			.execute(db);
		ArrayList<DafItem> downloadedDafs = BaseItem.listFromCursor(DafItem.class, cursor);
		CursorUtils.close(cursor);

		cursor = new QueryBuilder().from("others")
			.whereRaw("download IS NOT NULL")
			.whereRaw("download > 0")
			.orderByDesc("published")
			.execute(db);
		ArrayList<OtherItem> downloadedOthers = BaseItem.listFromCursor(OtherItem.class, cursor);
		CursorUtils.close(cursor);

		if (downloadedDafs.size() > 0) {
			downloaded.addAll(downloadedDafs);
		}
		if (downloadedOthers.size() > 0) {
			downloaded.addAll(downloadedOthers);
		}

		Collections.sort(downloaded, new Comparator<BaseItem>() {
			@Override
			public int compare(BaseItem lhs, BaseItem rhs) {
				return CommonUtils.compareNullable(rhs.getPublished(), lhs.getPublished());
			}
		});

		return downloaded;
	}

	/**
	 * Uses the same merge as getDownloaded, but any non-null favorite value counts, zero included.
	 */
	public static ArrayList<BaseItem> getFavorites(Context context) {
		ArrayList<BaseItem> favorites = new ArrayList<>();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = new QueryBuilder().from("daf")
			.whereRaw("favorite IS NOT NULL")
			.orderByDesc("published")
			.execute(db);
		ArrayList<DafItem> favoriteDafs = BaseItem.listFromCursor(DafItem.class, cursor);
		CursorUtils.close(cursor);

		cursor = new QueryBuilder().from("others")
			.whereRaw("favorite IS NOT NULL")
			.orderByDesc("published")
			.execute(db);
		ArrayList<OtherItem> favoriteOthers = BaseItem.listFromCursor(OtherItem.class, cursor);
		CursorUtils.close(cursor);

		if (favoriteDafs.size() > 0) {
			favorites.addAll(favoriteDafs);
		}
		if (favoriteOthers.size() > 0) {
			favorites.addAll(favoriteOthers);
		}

		Collections.sort(favorites, new Comparator<BaseItem>() {
			@Override
			public int compare(BaseItem lhs, BaseItem rhs) {
				return CommonUtils.compareNullable(rhs.getPublished(), lhs.getPublished());
			}
		});

		return favorites;
	}

	/**
	 * Uses the same merge, keeping rows whose position column is set and above zero.
	 */
	public static ArrayList<BaseItem> getInProgress(Context context) {
		ArrayList<BaseItem> inProgress = new ArrayList<>();
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = new QueryBuilder().from("daf")
			.whereRaw("position IS NOT NULL")
			.whereRaw("position > 0")
			.orderByDesc("published")
			.execute(db);
		ArrayList<DafItem> dafs = BaseItem.listFromCursor(DafItem.class, cursor);
		CursorUtils.close(cursor);

		cursor = new QueryBuilder().from("others")
			.whereRaw("position IS NOT NULL")
			.whereRaw("position > 0")
			.orderByDesc("published")
			.execute(db);
		ArrayList<OtherItem> others = BaseItem.listFromCursor(OtherItem.class, cursor);
		CursorUtils.close(cursor);

		if (dafs.size() > 0) {
			inProgress.addAll(dafs);
		}
		if (others.size() > 0) {
			inProgress.addAll(others);
		}

		Collections.sort(inProgress, new Comparator<BaseItem>() {
			@Override
			public int compare(BaseItem lhs, BaseItem rhs) {
				return CommonUtils.compareNullable(rhs.getPublished(), lhs.getPublished());
			}
		});

		return inProgress;
	}

	/**
	 * "PREROLL" returns a new Advertisement without a query. "daf" reads the daf table, and any
	 * other name reads others. Returns null when no row has the id.
	 */
	public static BaseItem loadItem(DatabaseHelper databaseHelper, String table, String id) {
		if ("PREROLL".equals(table)) {
			return new Advertisement();
		}

		QueryBuilder queryBuilder = new QueryBuilder().where("_id", id).limit(1);
		if ("daf".equals(table)) {
			Cursor cursor = queryBuilder.from("daf").execute(databaseHelper.getReadableDatabase());
			ArrayList<DafItem> dafItems = BaseItem.listFromCursor(DafItem.class, cursor);
			CursorUtils.close(cursor);
			return dafItems.size() != 0 ? dafItems.get(0) : null;
		} else {
			Cursor cursor = queryBuilder.from("others").execute(databaseHelper.getReadableDatabase());
			ArrayList<OtherItem> otherItems = BaseItem.listFromCursor(OtherItem.class, cursor);
			CursorUtils.close(cursor);
			return otherItems.size() != 0 ? otherItems.get(0) : null;
		}
	}

	/**
	 * Lists rows of daf, or of others for any other table name, whose parent matches parentId,
	 * oldest published first.
	 */
	public static ArrayList<BaseItem> getChildren(Context context, @NonNull String table, @Nullable String parentId) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		QueryBuilder queryBuilder = new QueryBuilder();
		queryBuilder.from("daf".equals(table) ? "daf" : "others");
		// A null parent needs IS NULL, since a comparison with = NULL matches no row in SQL.
		if (parentId == null) {
			queryBuilder.whereRaw("parent IS NULL");
		} else {
			queryBuilder.where("parent", parentId);
		}
		queryBuilder.orderBy("published");

		Cursor cursor = queryBuilder.execute(db);
		ArrayList<BaseItem> result = new ArrayList<>();
		if ("daf".equals(table)) {
			result.addAll(BaseItem.listFromCursor(DafItem.class, cursor));
		} else {
			result.addAll(BaseItem.listFromCursor(OtherItem.class, cursor));
		}

		CursorUtils.close(cursor);
		return result;
	}

	/**
	 * Joins others with othercats and keeps rows that have this fdaf and category "198". Returns
	 * the newest such row, or null when none match.
	 */
	@Nullable
	@WorkerThread
	public static OtherItem findOtherByFdaf(Context context, String fdaf) {
		ArrayList<String> categories = new ArrayList<>();
		categories.add("198");

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = new QueryBuilder().where("fdaf", fdaf)
			.whereIn("cat", categories)
			.orderByDesc("published")
			.join("others JOIN othercats ON othercats._id = others._id")
			.execute(db);
		ArrayList<OtherItem> items = BaseItem.listFromCursor(OtherItem.class, cursor);
		CursorUtils.close(cursor);

		return items.size() < 1 ? null : items.get(0);
	}

	/**
	 * Returns an empty list for an itemCount below 1 without querying.
	 */
	@WorkerThread
	public static ArrayList<BaseItem> getLatest(Context context, int itemCount) {
		if (itemCount < 1) {
			return new ArrayList<>();
		}
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		// Each inner query takes up to itemCount of the newest non-parent rows from its own table,
		// so the union can hold up to twice itemCount rows. The tbl literal keeps rows from the
		// two tables distinct. No ORDER BY is applied to the combined rows.
		QueryBuilder queryBuilder = new QueryBuilder()
			.rawQuery("SELECT * FROM (SELECT _id, 'daf' as tbl, title, isParent, parent, favorite,(download IS NOT NULL) as download, published FROM daf" +
					  " WHERE isParent=0 ORDER BY published DESC LIMIT ?)" +
					  "UNION SELECT * FROM (SELECT _id, 'others' as tbl, title, isParent, parent, favorite,(download IS NOT NULL) as download, published FROM others" +
					  " WHERE isParent=0 ORDER BY published DESC LIMIT ?)",
				Integer.toString(itemCount), Integer.toString(itemCount));

		Cursor cursor = queryBuilder.execute(db);

		ArrayList<BaseItem> items = new ArrayList<>();
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(-1);

			// Only tbl and _id are read here; each row is reloaded in full through loadItem.
			while (cursor.moveToNext()) {
				String tbl = cursor.getString(cursor.getColumnIndexOrThrow("tbl"));
				if (tbl != null && tbl.equals("daf")) {
					items.add(DbQueries.loadItem(databaseHelper, "daf", cursor.getString(cursor.getColumnIndexOrThrow("_id"))));
				} else {
					items.add(DbQueries.loadItem(databaseHelper, "others", cursor.getString(cursor.getColumnIndexOrThrow("_id"))));
				}
			}
		}

		CursorUtils.close(cursor);
		return items;
	}

	/**
	 * A DafItem is returned as is. An OtherItem is mapped through its fdaf to the daf row with
	 * that prefix and seq. Null, other types, an empty fdaf or no matching row give null.
	 */
	public static DafItem toDaf(DatabaseHelper databaseHelper, BaseItem item) {
		if (item == null) {
			return null;
		}

		if (item instanceof DafItem) {
			return (DafItem)item;
		}

		if (item instanceof OtherItem) {
			String otherFdaf = ((OtherItem)item).fdaf;
			if (TextUtils.isEmpty(otherFdaf)) {
				return null;
			}

			// An fdaf must split on "/" into exactly two parts, the first matched against prefix
			// and the second against seq; any other count yields null.
			String[] fdafParts = otherFdaf.split("/");
			if (fdafParts.length == 2) {
				Cursor cursor = new QueryBuilder().where("prefix", fdafParts[0])
					.where("seq", fdafParts[1]).from("daf")
					.execute(databaseHelper.getReadableDatabase());
				ArrayList<DafItem> items = BaseItem.listFromCursor(DafItem.class, cursor);
				CursorUtils.close(cursor);
				if (items.size() >= 1) {
					return items.get(0);
				}
			}
		}

		return null;
	}

	/**
	 * Wraps the single id in a list so it shares the batched lookup of getByCategories.
	 */
	@WorkerThread
	public static ArrayList<BaseItem> getByCategory(Context context, String catId) {
		ArrayList<String> catIds = new ArrayList<>();
		catIds.add(catId);
		return getByCategories(context, catIds);
	}

	/**
	 * Loads all others linked in othercats to any of catIds, ordered by their cato value.
	 */
	@WorkerThread
	public static ArrayList<BaseItem> getByCategories(Context context, ArrayList<String> catIds) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = new QueryBuilder().whereIn("cat", catIds)
			.from("othercats")
			.execute(db);

		ArrayList<String> ids = new ArrayList<>();
		HashMap<String, String> idWithOrders = new HashMap<>(); // order per id

		// Each othercats row supplies an _id and its cato value. When an id occurs in several
		// rows, the last row read sets its order and the id is listed once per row.
		if (cursor != null) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
				String order = cursor.getString(cursor.getColumnIndexOrThrow("cato"));
				ids.add(id);
				idWithOrders.put(id, order);
			}
			cursor.close();
		}

		ArrayList<BaseItem> allItems = new ArrayList<>();
		if (ids.size() > 0) {
			// load in groups of 200 ids per query
			for (ArrayList<String> nextGroup : CommonUtils.partition(ids, 200)) {
				cursor = new QueryBuilder().whereIn("_id", nextGroup)
					.orderByDesc("published")
					.from("others").execute(db);
				ArrayList<OtherItem> groupItems = BaseItem.listFromCursor(OtherItem.class, cursor);
				allItems.addAll(groupItems);
				CursorUtils.close(cursor);
			}
		}

		// The final order is ascending parsed cato, with published ascending breaking ties. This
		// replaces the newest-first order of each batch, and ids without a numeric cato count as
		// 0.
		Collections.sort(allItems, (baseItem1, baseItem2) -> compareItemsByOrder(idWithOrders, baseItem1, baseItem2));

		return allItems;
	}

	/**
	 * A null item gives an empty list. Otherwise the list is the item followed by the items of
	 * every related section; for a DafItem this includes the Advertisement placeholder that
	 * getSections inserts.
	 */
	@WorkerThread
	public static ArrayList<BaseItem> getWithRelated(Context context, BaseItem baseItem) {
		ArrayList<BaseItem> result = new ArrayList<>();
		if (baseItem == null) {
			return result;
		}

		result.add(baseItem);
		ArrayList<DafSection> sections = getSections(context, baseItem, true);
		for (DafSection section : sections) {
			if (section.items != null) {
				result.addAll(section.items);
			}
		}
		return result;
	}

	/**
	 * A DafItem gets a today section (unless includeOnlyRelated is set) and a related section that
	 * is added only when non-empty. An OtherItem always gets a related bites section, even when
	 * empty. Any other item gives no sections.
	 */
	@WorkerThread
	public static ArrayList<DafSection> getSections(Context context, BaseItem item, boolean includeOnlyRelated) {
		ArrayList<DafSection> sections = new ArrayList<>();
		if (item instanceof DafItem) {
			String seqLabel = ((DafItem)item).getSeqLabel();

			if (!includeOnlyRelated) {
				ArrayList<OtherItem> todaysShiur = getTodaysShiur(context, seqLabel);
				sections.add(new DafSection("Today\u2019s Shiur & Reid", todaysShiur, true));
			}

			ArrayList<OtherItem> relatedDafim = getRelatedDafim(context, seqLabel);
			if (relatedDafim.size() > 0) {
				ArrayList<BaseItem> listWithAd = new ArrayList<>();
				// The placeholder goes in at index 0 only when related items exist, so no section
				// holds the ad alone.
				listWithAd.add(0, new Advertisement());
				listWithAd.addAll(relatedDafim);
				sections.add(new DafSection("Related Reid", listWithAd, false));
			}
		} else if (item instanceof OtherItem) {
			ArrayList<OtherItem> relatedBites = getRelatedBites(context, (OtherItem)item);
			sections.add(new DafSection("Related Reid Bites", relatedBites, false));
		}
		return sections;
	}

	/**
	 * Gathers others linked to this seq in two ways, drops category "198", and sorts them by
	 * xorder and then by published, oldest first.
	 */
	@WorkerThread
	public static ArrayList<OtherItem> getRelatedDafim(Context context, String seq) {
		// For seq "12" the lookup keys are "12", "12a" and "12b".
		String[] xdafim = {seq, String.format("%sa", seq), String.format("%sb", seq)};
		ArrayList<String> xdafimIds = new ArrayList<>();
		xdafimIds.addAll(Arrays.asList(xdafim));

		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// 1.Load REID IDs
		Cursor cursor = new QueryBuilder().whereIn("xdafim", xdafimIds)
			.from("otherxdafim")
			.execute(db);

		ArrayList<String> ids = new ArrayList<>(); // ids of all Others related to daf
		HashMap<String, String> idWithOrders = new HashMap<>(); // order per id
		// A failure while reading is logged, and the ids read so far are kept.
		try {
			if (cursor != null) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
					String order = cursor.getString(cursor.getColumnIndexOrThrow("xorder"));
					ids.add(id);
					idWithOrders.put(id, order);
				}
			}
		} catch (Exception e) {
			RBLog.logError("DbHelperQueries", e);
		}
		CursorUtils.close(cursor);

		// 2.Load Cycle Shiurim IDs
		String cycDay = Integer.toString(MiscUtils.getDayOffset());
		// Rows with fdaf equal to seq and a cycl other than -1 and below the current day offset
		// are taken in forder order. They are appended after the step 1 ids, so an id found both
		// ways is listed twice.
		ArrayList<String> cycIds = new ArrayList<>();
		cursor = new QueryBuilder().rawQuery("SELECT _id FROM others" +
											 " WHERE fdaf = ? AND cycl <> -1 AND cycl < ?" +
											 " ORDER BY forder", seq, cycDay)
			.execute(db);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				cycIds.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
			}
		}
		CursorUtils.close(cursor);
		ids.addAll(cycIds);

		// Reads xorder for the cycle ids only under the exact seq key, overwriting any order from
		// step 1 for the same id. Cycle ids absent from both reads fall back to 0 in parseOrder.
		cursor = new QueryBuilder()
			.whereIn("_id", cycIds)
			.where("xdafim", seq)
			.from("otherxdafim")
			.execute(db);

		try {
			if (cursor != null) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					idWithOrders.put(cursor.getString(cursor.getColumnIndexOrThrow("_id")), cursor.getString(cursor.getColumnIndexOrThrow("xorder")));
				}
			}
		} catch (Exception e) {
			RBLog.logError("DbHelperQueries", e);
		}
		CursorUtils.close(cursor);

		// With no ids at all, the method returns an empty list without loading rows.
		if (ids.size() > 0) {
			cursor = new QueryBuilder().whereIn("_id", ids)
				.orderByDesc("published")
				.from("others").execute(db);
			ArrayList<OtherItem> items = BaseItem.listFromCursor(OtherItem.class, cursor);
			CursorUtils.close(cursor);

			ArrayList<String> excludeCategories = new ArrayList<>();
			excludeCategories.add("198");
			items = excludeCategorized(context, items, excludeCategories);

			Collections.sort(items, (o1, o2) -> compareOthersByOrder(idWithOrders, o1, o2));
			return items;
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Collects ids of others related to this item from four sources: shared sugyas, the same fdaf,
	 * shared xdafim keys, and xdafim keys built from the fdaf. It removes duplicates and the item
	 * itself, then loads those rows newest first without category "198".
	 */
	@WorkerThread
	public static ArrayList<OtherItem> getRelatedBites(Context context, OtherItem baseItem) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		ArrayList<String> relatedBitesIds = new ArrayList<>();
		// section 1: items assigned to one or several of the sugyas of this item
		baseItem.sugyaIds = getSugyaIdsOf(context, baseItem);
		if (baseItem.sugyaIds.size() > 0) {
			ArrayList<OtherItem> relatedBitesSugyas = getOthersBySugyas(context, baseItem.sugyaIds);
			for (OtherItem relatedItem : relatedBitesSugyas) {
				relatedBitesIds.add(relatedItem.getId());
			}
		}

		// section 2: items related to 'this' via DAF
		if (baseItem.fdaf != null && baseItem.fdaf.length() > 0) {
			// Matches every others row with this fdaf, including the item itself; the item is
			// removed after deduplication.
			Cursor cursor = new QueryBuilder()
				.where("fdaf", baseItem.fdaf)
				.from("others")
				.execute(db);
			ArrayList<String> relatedBitesDaf = readStrings(cursor, "_id");
			CursorUtils.close(cursor);

			relatedBitesIds.addAll(relatedBitesDaf);
		}

		// section 3: yet another section of related originating from given (xdafim) actual 'This' item
		Cursor cursor = new QueryBuilder().where("_id", baseItem.getId())
			.from("otherxdafim").execute(db);
		// Reads every xdafim key linked to the item, then every other id linked to any of those
		// keys.
		ArrayList<String> xdafimList = readStrings(cursor, "xdafim");
		CursorUtils.close(cursor);

		if (xdafimList.size() > 0) {
			cursor = new QueryBuilder()
				.whereIn("xdafim", xdafimList)
				.from("otherxdafim").execute(db);
			ArrayList<String> relatedBitesXdafim = readStrings(cursor, "_id");
			CursorUtils.close(cursor);

			relatedBitesIds.addAll(relatedBitesXdafim);
		}

		// section 3b: the previous section expanded
		// items related to 'these set of' DAF associated with 'This' item(s)
		if (baseItem.fdaf != null && baseItem.fdaf.length() > 0) {
			// For fdaf "12" this adds ids linked under "12", "12a" or "12b"; the query names only
			// the link table.
			String fdaf = baseItem.fdaf;
			String[] xdafim = {fdaf, String.format("%sa", fdaf), String.format("%sb", fdaf)};
			ArrayList<String> xdafimList2 = new ArrayList<>();
			xdafimList2.addAll(Arrays.asList(xdafim));

			cursor = new QueryBuilder()
				.whereIn("xdafim", xdafimList2)
				.join("otherxdafim").execute(db);
			ArrayList<String> relatedBitesXdafim2 = readStrings(cursor, "_id");
			CursorUtils.close(cursor);

			relatedBitesIds.addAll(relatedBitesXdafim2);
		}

		// Duplicates are collapsed first, so a single remove call takes out the item's own id.
		relatedBitesIds = DbQueries.removeDuplicates(relatedBitesIds);
		relatedBitesIds.remove(baseItem.getId());
		if (relatedBitesIds.size() > 0) {
			cursor = new QueryBuilder().whereIn("_id", relatedBitesIds)
				.orderByDesc("published")
				.from("others").execute(db);
			ArrayList<OtherItem> list = BaseItem.listFromCursor(OtherItem.class, cursor);
			CursorUtils.close(cursor);

			ArrayList<String> excludeCategories = new ArrayList<>();
			excludeCategories.add("198");
			return excludeCategorized(context, list, excludeCategories);
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Parses the stored order for id as an integer. A missing entry, or text that does not parse
	 * such as "x", gives 0, so such items sort among explicit zeros.
	 */
	@NonNull
	private static Integer parseOrder(@NonNull HashMap<String, String> idWithOrders, @NonNull String id) {
		String order = idWithOrders.get(id);
		if (order == null) {
			return 0;
		}

		try {
			return Integer.parseInt(order);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Returns every sugya value linked to the item in othersugya, in the order the cursor returns
	 * them.
	 */
	@WorkerThread
	public static ArrayList<String> getSugyaIds(Context context, OtherItem item) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = new QueryBuilder().from("othersugya")
			.where("_id", item.getId()).execute(db);
		ArrayList<String> result = readStrings(cursor, "sugya");
		CursorUtils.close(cursor);
		return result;
	}

	/**
	 * Tags for a DafItem come from daftags, and for any other item from othertags, matched on the
	 * item id.
	 */
	@WorkerThread
	public static ArrayList<String> getTags(Context context, BaseItem item) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = new QueryBuilder()
			.from(item instanceof DafItem ? "daftags" : "othertags")
			.where("_id", item.getId()).execute(db);
		ArrayList<String> result = readStrings(cursor, "tag");
		CursorUtils.close(cursor);
		return result;
	}

	/**
	 * Lists others with fdaf equal to seq and mini other than 1, in forder order. The row returned
	 * by findOtherByFdaf is moved to the front, rows from another cycle are dropped, and category
	 * "326" is excluded.
	 */
	@WorkerThread
	public static ArrayList<OtherItem> getTodaysShiur(Context context, String seq) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = new QueryBuilder().where("fdaf", seq)
			.whereRaw("mini <> 1")
			.orderBy("forder").from("others").execute(db);
		ArrayList<OtherItem> items = BaseItem.listFromCursor(OtherItem.class, cursor);
		CursorUtils.close(cursor);

		OtherItem otherRelated = findOtherByFdaf(context, seq);

		// The position stays -1 when no related row exists or it is not in the list. For items A,
		// B and C with C related, position is 2 and the list becomes C, A, B; at position 0
		// nothing moves.
		int position = -1;
		if (otherRelated != null) {
			for (int i = 0; i < items.size(); i++) {
				if (CommonUtils.equalsNullSafe(items.get(i).id, otherRelated.id)) {
					position = i;
					break;
				}
			}
		}

		if (position > 0) { // if it's not on the first position
			OtherItem relatedOfDaf = items.get(position);
			items.remove(position);
			items.add(0, relatedOfDaf);
		}

		// Rows with no cycle are kept in every cycle; rows with a cycle are kept only when it
		// equals the current day offset.
		final int currentCycle = MiscUtils.getDayOffset();
		items = CollectionUtils.filter(items, new Predicate<OtherItem>() {
			@Override
			public boolean test(OtherItem otherItem) {
				return otherItem.cycle == null || otherItem.cycle == currentCycle;
			}
		});

		ArrayList<String> excludeCategories = new ArrayList<>();
		excludeCategories.add("326");
		items = excludeCategorized(context, items, excludeCategories);

		return items;
	}

	/**
	 * Orders by the parsed order value, ascending, then by published, ascending, on ties. Orders 2
	 * and 10 compare as integers, so 2 comes first.
	 */
	private static int compareItemsByOrder(HashMap idWithOrders, BaseItem baseItem1, BaseItem baseItem2) {
		int order = parseOrder(idWithOrders, baseItem1.getId()).compareTo(parseOrder(idWithOrders, baseItem2.getId()));
		return order == 0 ? baseItem1.getPublished().compareTo(baseItem2.getPublished()) : order;
	}

	/**
	 * Uses the same ordering as compareItemsByOrder, but reads the id field directly.
	 */
	private static int compareOthersByOrder(HashMap idWithOrders, OtherItem lhs, OtherItem rhs) {
		int order = parseOrder(idWithOrders, lhs.id).compareTo(parseOrder(idWithOrders, rhs.id));
		return order == 0 ? lhs.getPublished().compareTo(rhs.getPublished()) : order;
	}

	/**
	 * Used by getRelatedBites to read every sugya value linked to the item in othersugya.
	 */
	@WorkerThread
	private static ArrayList<String> getSugyaIdsOf(Context context, OtherItem baseItem) {
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = new QueryBuilder().where("_id", baseItem.getId())
			.from("othersugya").execute(db);
		ArrayList<String> result = readStrings(cursor, "sugya");
		CursorUtils.close(cursor);
		return result;
	}

	/**
	 * Rewinds to before the first row so that all rows are read even if the cursor has moved. A
	 * null cursor gives an empty list. A failure is logged, and the values read so far are
	 * returned. The caller still closes the cursor.
	 */
	public static ArrayList<String> readStrings(Cursor cursor, String columnName) {
		ArrayList<String> ids = new ArrayList<>();
		try {
			if (cursor != null) {
				cursor.moveToPosition(-1);
				while (cursor.moveToNext()) {
					ids.add(cursor.getString(cursor.getColumnIndexOrThrow(columnName)));
				}
			}
		} catch (Exception e) {
			RBLog.logError("DbHelperQueries", e);
		}
		return ids;
	}
}
