/*
 * Defines an immutable event that pairs a page summary with its DafItem. post broadcasts it to
 * whoever is subscribed to events at that moment; later subscribers don't receive earlier events.
 */
package app.task;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.subjects.PublishSubject;
import model.DafItem;
import api.PageResponse;

public class PageUpdate
{
	public static final PublishSubject<PageUpdate> events = PublishSubject.create();

	@NonNull public final PageResponse.PageSummary summary;
	@NonNull public final DafItem page;

	private PageUpdate(@NonNull PageResponse.PageSummary summary, @NonNull DafItem page)
	{
		this.summary = summary;
		this.page = page;
	}

	public static void post(@NonNull PageResponse.PageSummary summary, @NonNull DafItem page)
	{
		events.onNext(new PageUpdate(summary, page));
	}
}
