/*
 * Refreshes the app's catalog from the server. It fetches a config response and stores its splash
 * text, banner and categories. It then pulls the "daf" and "others" tables in batches, starting
 * from each table's last saved marker. runUpdate does this work as a blocking call, and
 * updateAsync runs it on the io scheduler and reports to an optional listener on the main thread.
 * The result is also pushed to updateResults, and the app's updating flag is set true while the
 * update runs.
 */
package app.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.util.CommonUtils;

import com.dradavan.app.LkwdApp;
import com.rustybrick.util.RBLog;

import io.reactivex.rxjava3.disposables.Disposable;

import docs.store.TableStore;

import io.reactivex.rxjava3.subjects.PublishSubject;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import java.util.ArrayList;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import model.BaseItem;

import api.ApiFactory;
import api.SinceBatch;
import api.UpdateResponse;

public class AppUpdater
{
	/**
	 * Receives the result of every runUpdate call that reaches its end. It also receives false
	 * from updateAsync when the update throws. Subscribers see only values emitted after they
	 * subscribe.
	 */
	public static PublishSubject<Boolean> updateResults = PublishSubject.create();
	public static PublishSubject<Boolean> updatingState = PublishSubject.create();

	public static void updateAsync(Context context, UpdateListener listener)
	{
		final LkwdApp app = LkwdApp.from(context);

		Single.fromSupplier(() -> runUpdateBlocking(context))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<Boolean>() {

					// Runs on the main thread because of observeOn above.
					@Override public void onSuccess(Boolean result)
					{
						if (listener != null)
							listener.onResult(CommonUtils.toBoolean(result), null);
					}

					// runUpdate only calls app.setUpdating(false) at its end, so when it throws, that
					// call and the false result are done here instead.
					@Override public void onError(Throwable e)
					{
						RBLog.logException(e);
						app.setUpdating(false);
						updateResults.onNext(false);

						if (listener != null)
							listener.onResult(false, e);
					}
					@Override public void onSubscribe(Disposable d)
					{
						if (listener != null)
							listener.onStart(d);
					}
				});
	}

	/**
	 * Starts only when the network is available and app.shouldRefresh() returns true.
	 */
	public static void updateIfNeeded(Context context)
	{

		final LkwdApp app = LkwdApp.from(context);
		if (CommonUtils.isNetworkAvailable(context) && app.shouldRefresh())
		{
			updateAsync(context, null);
		}
	}

	@WorkerThread
	public static Boolean runUpdate(Context context)
	{
		// With no context the update does nothing and reports failure. It leaves the updating flag
		// and updateResults untouched.
		if (context == null) return false;

		final LkwdApp app = LkwdApp.from(context);
		app.setUpdating(true);

		boolean success = true;

		try
		{
			// A failed config fetch is only logged. It doesn't change success, and the table syncs
			// still run.
			UpdateResponse res = ApiFactory.getService(context).getConfig().blockingGet();
			saveResponse(context, res);
		}
		catch (Exception e)
		{
			RBLog.logError("UpdateAppTask", e);
		}


		final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);

		// The &= operator doesn't short-circuit, so the "others" sync runs even when the "daf"
		// sync failed.
		success &= syncSince(context, dbHelper, "daf");
		success &= syncSince(context, dbHelper, "others");

		// provider.setLastSyncTime gets the current time only when both syncs succeeded.
		if (success)
		{
			final CatalogProvider provider = CatalogProvider.getInstance(context);
			provider.setLastSyncTime(System.currentTimeMillis());
		}

		updateResults.onNext(success);

		app.setUpdating(false);
		return success;
	}

	private static void saveResponse(Context context, UpdateResponse res)
	{
		long now = System.currentTimeMillis();

		CatalogProvider provider = CatalogProvider.getInstance(context);
		if (!TextUtils.isEmpty(res.splash))
			provider.saveSplashText(now, res.splash);

		if (res.banner != null)
			provider.saveBanner(now, res.banner.title, res.banner.subtitle, res.banner.action, res.banner.url, res.banner.email, res.banner.emailSubject, res.banner.viewId, res.banner.audioId);

		if (res.categories != null)
			provider.saveCategories(now, res.categories);
	}

	@WorkerThread
	private static <T extends BaseItem> boolean syncSince(Context context, DatabaseHelper dbHelper, String table)
	{
		// The table's row in "sinces" holds the marker saved by its last completed sync. Without a
		// row, a fixed starting marker is used.
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.query("sinces", null, "_id=?", new String[]{table}, null, null, null);

		String since = "2001-01-01-00-00-00-000000";

		if (c.moveToFirst())
		{
			since = c.getString(c.getColumnIndex("modified"));
			RBLog.debug("UpdateAppTask", "SINCE_DATE=" + since);
		}
		else
		{
			RBLog.debug("UpdateAppTask", "SINCE_DATE=API_EPOCH");
		}
		c.close();

		TableStore<T> store = TableStore.create(table, db);

		SinceBatch<T> batch;
		boolean hasMore = true;

		String max_modified = null;

		// All batches of this call are saved in one transaction. If a request fails, the method
		// returns false below without reaching setTransactionSuccessful, so endTransaction rolls
		// back every batch already saved in this call.
		db.beginTransactionNonExclusive();
		try
		{
			while (hasMore)
			{
				ArrayList<T> entries = null;

				batch = null;
				try
				{
					if (table.equals("daf"))
						batch = ApiFactory.getService(context).dafBatch(since, "a").blockingGet();
					else
						batch = ApiFactory.getService(context).othersBatch(since, "a").blockingGet();
					entries = batch.items;
				}
				catch (Exception e)
				{
					RBLog.logException(e);
				}

				if (batch == null || entries == null)
					return false;

				// An empty batch ends the loop. Otherwise batch.since becomes the next since and
				// batch.hasMore decides whether to continue.
				if (entries.size() > 0)
				{
					// Example: a first batch of 3 items with since S1 and hasMore true saves the
					// items and requests again from S1. A second batch with no items stops the
					// loop, the transaction commits, and the table's "sinces" row becomes S1.
					max_modified = batch.since;

					store.saveAll(entries);

					hasMore = batch.hasMore;
					since = max_modified;
				}
				else
				{
					hasMore = false;
				}
			}

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
			store.close();
		}

		// The marker is written after the commit, and only if some batch had items, so an empty
		// sync keeps the old marker. replace inserts the row keyed by the table name or overwrites
		// it.
		if (max_modified != null)
		{
			ContentValues values = new ContentValues();
			values.put("_id", table);
			values.put("modified", max_modified);
			db.replace("sinces", null, values);
		}

		return true;
	}

	private static Boolean runUpdateBlocking(Context context) throws Throwable
	{
		return runUpdate(context);
	}

	public interface UpdateListener
	{
		void onStart(Disposable d);
		void onResult(boolean result, Throwable e);
	}
}
