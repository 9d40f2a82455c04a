/*
 * Marks or unmarks one row as a favorite on a background thread. It stores SQLite's current
 * timestamp or NULL in the row's favorite column.
 */
package app.task;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.db.DatabaseHelper;

public class FavoriteUpdateTask extends AsyncTask<String, Void, Void>
{
	private final DatabaseHelper dbHelper;

	public FavoriteUpdateTask(DatabaseHelper dbHelper)
	{
		this.dbHelper = dbHelper;
	}

	@Override
	protected Void doInBackground(String... args)
	{
		String table = args[0];
		String id = args[1];
		// Only "true", in any letter case, marks the row; any other text clears it.
		boolean flag = Boolean.parseBoolean(args[2]);

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		if (flag)
			db.execSQL("UPDATE " + table + " SET favorite=CURRENT_TIMESTAMP WHERE _id=?", new String[]{id});
		else
			db.execSQL("UPDATE " + table + " SET favorite=NULL WHERE _id=?", new String[]{id});

		return null;
	}
}
