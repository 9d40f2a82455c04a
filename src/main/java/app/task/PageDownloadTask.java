/*
 * Prefetches into the disk cache the image of a given daf and of its neighbours in the same
 * tractate. Pages already cached are skipped, and neighbours that PribeMex reports as null are
 * left out.
 */
package app.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.pribemex.PribeMex;
import app.pribemex.ImageDiskCache;

public class PageDownloadTask extends AsyncTask<String, Void, Void>
{

	@NonNull private final ImageDiskCache cache;

	public PageDownloadTask(@NonNull ImageDiskCache cache)
	{
		this.cache = cache;
	}

	private void fetchAndCache(@NonNull String prefix, @NonNull String daf)
	{
		final String path = PribeMex.buildSimplePath(prefix, daf);
		// A cached page costs no request, and a failed download is simply not cached.
		if (cache.hasBitmapInCache(path))
			return;

		final String url = PribeMex.buildImageUrl("https://images.example/api/pages", prefix, daf);
		Bitmap res = BitmapLoadTask.downloadBitmap(url);

		if (res != null)
			cache.addBitmapToCache(path, res);
	}

	@Override
	protected Void doInBackground(String... params)
	{
		if (params.length < 2)
			return null;

		final String tractate = params[0];
		final String daf = params[1];

		// The order is current, next, previous, then the one after next, so the current page is
		// fetched first.
		if (tractate != null && daf != null)
		{
			final String prev = PribeMex.getPreviousDaf(tractate, daf);
			final String next = PribeMex.getNextDaf(tractate, daf);
			final String nextNext = (next != null) ? PribeMex.getNextDaf(tractate, next) : null;

			// 1. the current daf
			fetchAndCache(tractate, daf);


			// 2. the next daf
			if (next != null)
				fetchAndCache(tractate, next);

			// 3. the prev daf
			if (prev != null)
				fetchAndCache(tractate, prev);

			// 4. the nextnext daf
			if (nextNext != null)
				fetchAndCache(tractate, nextNext);
		}


		return null;
	}

}
