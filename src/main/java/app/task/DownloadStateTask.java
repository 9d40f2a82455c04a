/*
 * Writes a value into the download column of one row, on a background thread.
 */
package app.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.db.DatabaseHelper;

public class DownloadStateTask extends AsyncTask<String, Void, Void>
{
	private final DatabaseHelper dbHelper;

	public DownloadStateTask(DatabaseHelper dbHelper)
	{
		this.dbHelper = dbHelper;
	}

	@Override
	protected Void doInBackground(String... args)
	{
		// Args are the table name, the row _id and the value as a decimal string; a non-numeric
		// value throws NumberFormatException.
		String table = args[0];
		String id = args[1];
		long bits = Long.parseLong(args[2]);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("download", bits);

		db.update(table, values, "_id=?", new String[]{id});
		return null;
	}
}
