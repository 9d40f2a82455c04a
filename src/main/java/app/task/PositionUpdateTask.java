/*
 * Stores a position, and optionally a duration, in one row of the given table on a background
 * thread.
 */
package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.db.DatabaseHelper;

public class PositionUpdateTask extends AsyncTask<Object, Void, Void>
{
	private final DatabaseHelper dbHelper;

	public PositionUpdateTask(DatabaseHelper dbHelper)
	{
		this.dbHelper = dbHelper;
	}

	@Override
	protected Void doInBackground(Object... args)
	{
		// Args must be String table, String id, Long position and Long duration, or the casts
		// throw. A negative duration leaves the stored duration unchanged; for example, -1 writes
		// only the position.
		String table = (String)args[0];
		String id = (String)args[1];
		long position = (Long)args[2];
		long duration = (Long)args[3];

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("position", position);

		if (duration >= 0)
			values.put("duration", duration);

		db.update(table, values, "_id=?", new String[]{id});

		return null;
	}
}
