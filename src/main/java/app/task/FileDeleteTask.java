/*
 * Deletes the local file at a Uri's path on a background thread. A Uri with no path is ignored,
 * and the context isn't used.
 */
package app.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;

public class FileDeleteTask extends AsyncTask<Uri, Void, Void>
{

	public FileDeleteTask(Context context)
	{
	}

	@Override
	protected Void doInBackground(Uri... args)
	{
		String path = args[0].getPath();
		if (path == null)
			return null;

		File f = new File(path);
		f.delete();

		return null;
	}
}
