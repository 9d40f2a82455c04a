/*
 * Loads one page image for a tractate and page in the background. It reads the disk cache first;
 * otherwise it downloads the image and caches the decoded bitmap. The result goes back on the main
 * thread to a DafWidget, which is held only weakly so the task doesn't keep it alive. matches lets
 * the widget tell which page a finishing task belongs to.
 */
package app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.pribemex.PribeMex;
import app.pribemex.ImageDiskCache;
import api.ApiFactory;

import com.dradavan.app.widgets.DafWidget;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap>
{
	@Nullable private final WeakReference<DafWidget> widgetRef;
	@SuppressWarnings("NullableProblems") @NonNull private final ImageDiskCache cache;

	@SuppressWarnings("FieldCanBeLocal")
	private String tractate;

	@SuppressWarnings("FieldCanBeLocal")
	private String page;

	public BitmapLoadTask(DafWidget widget, @Nullable ImageDiskCache cache)
	{
		if (widget != null)
			widgetRef = new WeakReference<DafWidget>(widget);
		else
			widgetRef = null;
		this.cache = cache;
	}

	/**
	 * Returns null when the connection throws an IOException or the stream doesn't decode to a
	 * bitmap. The connection is disconnected in every case.
	 */
	public static Bitmap downloadBitmap(@NonNull String imageUrl)
	{
		Bitmap bitmap = null;
		HttpURLConnection urlConnection = null;
		try
		{
			URL uri = new URL(ApiFactory.toServerUrl(imageUrl));
			urlConnection = (HttpURLConnection)uri.openConnection();
			urlConnection.connect();
			bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
		}
		catch (IOException e) {}
		finally { if (urlConnection != null) urlConnection.disconnect(); }

		return bitmap;
	}

	@Override
	protected Bitmap doInBackground(String... params)
	{
		// Expects params as (tractate, page); with fewer than two, the bitmap is null.
		if (params.length < 2)
			return null;

		final String tractate = params[0];
		final String page = params[1];

		this.tractate = tractate;
		this.page = page;

		if (isCancelled())
			return null;

		final String path = PribeMex.buildSimplePath(tractate, page);

		// 1. try the cache first
		Bitmap cacheBitmap = cache.getBitmapFromDiskCache(path);
		if (cacheBitmap != null)
			return cacheBitmap;

		// 2. not cached: download it and store it in the cache
		final String url = PribeMex.buildImageUrl("https://images.example/api/pages", tractate, page);
		final Bitmap res = downloadBitmap(url);
		if (res != null)
			cache.addBitmapToCache(path, res);

		return res;
	}

	/**
	 * Returns false until doInBackground has stored the task's tractate and page.
	 */
	public boolean matches(@NonNull String prefix, @NonNull String daf)
	{
		return ((tractate != null) && (page != null) && tractate.equals(prefix) && page.equals(daf));
	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		// A cancelled task still calls back to the widget, but with a null bitmap.
		if (isCancelled())
			bitmap = null;

		final DafWidget widget = widgetRef == null ? null : widgetRef.get();
		if (widget != null)
			widget.onImageLoaded(this, bitmap);
	}
}
