/*
 * Collects the ids of non-parent daf rows between a start and an end position, each given as
 * "book/chapter", into a ValueStore keyed by book. It queries the rest of the start book, then
 * every book that PribeMex.getNextTractate yields in between, then the end book up to its end seq.
 * When both positions are in one book, a single seq range is queried. Rows within a book are
 * ordered by published.
 */
package app.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.pribemex.PribeMex;
import app.db.DatabaseHelper;
import model.ValueStore;

public class DafIndexQuery
{
	private String startBook;
	private String startChapter;
	private String endBook;
	private String endChapter;
	private DatabaseHelper dbHelper;

	private static void readRows(String prefix, @NonNull Cursor c, @NonNull ValueStore list)
	{
		while (c.moveToNext())
		{
			String id = c.getString(c.getColumnIndex("_id"));
			String parent = getStringOrNull(c, "parent");
			int seq = c.getInt(c.getColumnIndex("seq"));

			// A child row's id is qualified with its parent, so parent "p" and id "3" give "p/3".
			if (parent != null)
				id = parent + '/' + id;

			list.addValue(prefix, seq, id);
		}
	}

	public static String getStringOrNull(@NonNull Cursor cursor, @NonNull String columnName)
	{
		int columnIndex = cursor.getColumnIndex(columnName);
		if (!cursor.isNull(columnIndex))
			return cursor.getString(columnIndex);
		return null;
	}

	/**
	 * A null start or end returns null without querying. Each string must contain a "/", or
	 * reading index 1 throws.
	 */
	public ValueStore setRange(@SuppressWarnings("unused") Context context, DatabaseHelper dbHelper, @Nullable String start, @Nullable String end)
	{
		this.dbHelper = dbHelper;
		if (start == null || end == null)
			return null;

		final String[] st = start.split("/");
		final String[] en = end.split("/");
		startBook = st[0];
		startChapter = st[1];
		endBook = en[0];
		endChapter = en[1];

		if (startBook == null || endBook == null)
			throw new IllegalArgumentException();

		return queryRange();

	}

	/**
	 * Needs setRange to have filled the book, chapter and helper fields first.
	 */
	@WorkerThread
	public ValueStore queryRange()
	{
		final String[] params = new String[2];
		final String[] intermediateParams = new String[1];

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		final ValueStore list = new ValueStore();

		// 1. query the beginning - started from a certain page, and up to the end page when the
		// end lies in the same tractate

		params[0] = startBook;
		params[1] = startChapter;
		final Cursor c1 = startBook.equals(endBook)
			? db.rawQuery("SELECT _id, parent, seq FROM daf WHERE isParent=0 AND prefix=? AND seq>=? AND seq<=? ORDER BY published;",
				new String[]{startBook, startChapter, endChapter})
			: db.rawQuery(
			"SELECT _id, parent, seq FROM daf WHERE isParent=0 AND prefix=? AND seq>=? ORDER BY published;", params);

		readRows(startBook, c1, list);
		c1.close();

		// 2. for intermediate dafs, we query the entire tractate
		if (!endBook.equals(startBook))
		{
			String nextTractate = PribeMex.getNextTractate(startBook);

			// Example: from "A/5" to "C/9", with A followed by B and then C, step 1 reads A from
			// seq 5, this loop reads all of B, and step 3 reads C up to seq 9. The loop also stops
			// when the chain ends or wraps back to the start book.
			while (nextTractate != null && !nextTractate.equals(endBook) && !nextTractate.equals(startBook))
			{
				intermediateParams[0] = nextTractate;
				final Cursor cursor = db.rawQuery(
						"SELECT _id, parent, seq FROM daf WHERE isParent=0 AND prefix=? ORDER BY published;",
						intermediateParams);

				readRows(nextTractate, cursor, list);
				cursor.close();
				nextTractate = PribeMex.getNextTractate(nextTractate);
			}
		}

		// 3. the end - up to a certain page in a different tractate
		if (!startBook.equals(endBook))
		{
			params[0] = endBook;
			params[1] = endChapter;
			final Cursor c2 = db.rawQuery(
				"SELECT _id, parent, seq FROM daf WHERE isParent=0 AND prefix=? AND seq<=? ORDER BY published;", params);

			readRows(endBook, c2, list);
			c2.close();
		}

		return list;
	}
}
