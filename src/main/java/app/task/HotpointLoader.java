/*
 * Fetches the summaries for a page id on the io scheduler and hands them to a
 * FragmentDetail.DafPage on the main thread. A failed request reaches the page as an empty
 * OptionalCompat rather than an error. cancel disposes the pending request and sets a flag that
 * deliver checks, so a cancelled loader never calls the page.
 */
package app.task;

import android.content.Context;

import app.fragment.FragmentDetail;
import app.util.OptionalCompat;

import com.rustybrick.util.RBLog;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import api.ApiFactory;
import api.PageResponse;

public class HotpointLoader
{
	private boolean cancelled;
	/**
	 * Holds the Disposable of the latest load only; each call to load replaces the previous one.
	 */
	private Disposable subscription;

	private OptionalCompat<PageResponse> loadResult(Context context, String pageId) throws Exception
	{
		return OptionalCompat.ofNullable(fetchHotpoint(context, pageId));
	}

	/**
	 * Any exception from the request is logged and turned into null, which loadResult wraps as an
	 * empty result.
	 */
	private PageResponse fetchHotpoint(Context context, String pageId)
	{
		PageResponse response = null;
		try
		{
			response = ApiFactory.getService(context).getSummaries(pageId).blockingGet();
		}
		catch (Exception e)
		{
			RBLog.logError("HotpointLoadTask", e);
		}
		return response;
	}

	public void cancel(boolean b)
	{
		if (subscription != null)
			subscription.dispose();

		cancelled = true;
	}

	public void load(final Context context, final FragmentDetail.DafPage page, final String pageId)
	{
		Single.fromCallable(() -> loadResult(context, pageId))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SingleObserver<OptionalCompat<PageResponse>>()
				{
					@Override
					public void onSubscribe(Disposable d)
					{
						subscription = d;
					}

					@Override
					public void onSuccess(OptionalCompat<PageResponse> result)
					{
						deliver(result, page);
					}

					@Override
					public void onError(Throwable e)
					{
						deliver(OptionalCompat.empty(), page);
					}
				});
	}

	protected void deliver(OptionalCompat<PageResponse> result, FragmentDetail.DafPage page)
	{
		if (isCancelled())
			return;

		if (page != null)
			page.onDafLoaded(this, result);
	}

	private boolean isCancelled()
	{
		return cancelled;
	}
}
