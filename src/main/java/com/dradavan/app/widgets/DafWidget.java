/*
 * Shows one page image in a zoomable view and draws highlight boxes over it from a PageResponse.
 * setDaf stores the tractate, folio and response and starts a BitmapLoadTask. onImageLoaded
 * accepts only the latest task's result, builds the overlay bitmaps and applies any pending
 * response through prepareHighlights. That method publishes the response to dataSubject and
 * renders the highlights on an io thread, handing a copy back to the main thread. Single taps are
 * mapped into image coordinates and matched against the response's rectangles to post a
 * PageUpdate, and while a finger is down the enclosing ViewPager is told not to intercept.
 */
package com.dradavan.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.cts.lakewooddafyomi.R;
import com.rustybrick.util.RBLog;

import app.pribemex.PribeMex;
import app.pribemex.ImageDiskCache;
import app.fragment.FragmentDetail;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import model.DafItem;
import api.PageResponse;
import rx.RxValues;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import app.task.BitmapLoadTask;
import app.task.PageUpdate;
import app.util.OptionalCompat;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.ArrayList;

public class DafWidget extends FrameLayout implements LoadingWidget.OnRetryListener {
    /**
     * Holds the latest response handed to prepareHighlights; the tap handler reads its current
     * value, so a tap before any response finds nothing.
     */
    private final BehaviorSubject<OptionalCompat<PageResponse>>
            dataSubject = BehaviorSubject.create();
    private final LoadingWidget loadingView;
    private final ImageViewTouchWithTapListener imageView;
    private final int highlightColor;
    private final int secondaryHighlightColor;
    private final boolean interceptsTouch;
    private DafItem dafItem;
    private ImageDiskCache dafRepository;
    private FragmentDetail pageNavigator;
    private Bitmap sourceBitmap;
    private Bitmap overlayBitmap;
    private Bitmap highlightCopy;
    private Canvas overlayCanvas;
    private BitmapLoadTask loadTask;
    private ViewPager pager;
    /**
     * A response waiting for the bitmap; setDaf sets it, as does prepareHighlights when no bitmap
     * exists yet, and it is cleared once rendering starts.
     */
    private PageResponse pendingData;
    private String tractateName;
    private String folio;
    private String source;
    private TextView titleView;

    public DafWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        interceptsTouch = false;

        LayoutInflater.from(context).inflate(R.layout.widget_daf, this, true);
        loadingView = findViewById(R.id.loadingWidget);
        loadingView.setOnRetryListener(this);
        imageView = findViewById(R.id.dafImageSlider);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        highlightColor = ContextCompat.getColor(context, R.color.hotpoint_color);
        secondaryHighlightColor = ContextCompat.getColor(context, R.color.hotpoint_color2);

        ImageButton zoomButton = findViewById(R.id.btnZoom);
        zoomButton.setOnClickListener(v -> onZoomClicked(v));

        imageView.setOnSingleTapListenerWithEvent(new ImageViewTouchWithTapListener.OnSingleTapListener() {
            @Override
            public void onSingleTapConfirmed(MotionEvent event) {
                // Returns early when there is no response or no summaries.
                PageResponse pageResponse = RxValues.currentValue(dataSubject);
                if (pageResponse == null) {
                    return;
                }
                if (pageResponse.summaries == null) {
                    return;
                }
                if (pageResponse.summaries.size() == 0) {
                    return;
                }

                float x = event.getX(), y = event.getY();
                PointF screenPoint = new PointF(x, y);
                // Converts the tap from view pixels to image pixels so it can be compared with the
                // summaries' rectangles in the same space.
                PointF page = imageView.mapToImage(screenPoint);

                PageResponse.PageSummary summary = null;
                // Tests only summaries for the tractate and folio shown here; the first whose
                // rectangles contain the point wins.
                for (int i = 0; i < pageResponse.summaries.size(); i++) {
                    PageResponse.PageSummary pageSummary = pageResponse.summaries.get(i);
                    if (pageSummary.tractate == null) {
                        continue;
                    }
                    if (!pageSummary.tractate.equals(tractateName)) {
                        continue;
                    }
                    if (pageSummary.folio == null) {
                        continue;
                    }
                    if (!pageSummary.folio.equals(folio)) {
                        continue;
                    }
                    if (isPointInRects(page, pageSummary.getRects())) {
                        summary = pageSummary;
                        break;
                    }
                }

                if (summary != null) {
                    // Posted with this widget's DafItem, which setDependencies supplies.
                    PageUpdate.post(summary, dafItem);
                }

            }
        });
    }

    /**
     * Bounds are strict, so a point on an edge counts as outside: for a rect from 10 to 20 on both
     * axes, (10, 15) is not inside but (11, 15) is.
     */
    private boolean isPointInRects(PointF point, ArrayList<Rect> rects) {
        for (Rect rect : rects) {
            if (point.x < rect.right &&
                    point.x > rect.left &&
                    point.y > rect.top &&
                    point.y < rect.bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing until setDependencies has supplied a page navigator.
     */
    private void onZoomClicked(View view) {
        if (pageNavigator == null) {
            return;
        }
        pageNavigator.showFullscreen();
    }

    /**
     * A running task for the same tractate and folio is left to finish; otherwise it is cancelled
     * and replaced, so loadTask holds at most one task.
     */
    private void loadImage(String tractate, String folio, String source) {
        if (loadingView != null) {
            loadingView.showLoading();
        }
        if (loadTask != null) {
            if (loadTask.matches(tractate, folio)) {
                return;
            }
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new BitmapLoadTask(this, dafRepository);
        // The task gets dafRepository, so setDependencies must run before the first load.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tractate, folio);
    }

    /**
     * Returns the source bitmap unchanged when there is no image or no summaries. Otherwise it
     * clears the overlay to white, fills the rectangles of highlighted summaries for this tractate
     * and folio, draws the source page over them at the origin and returns the overlay.
     */
    private Bitmap renderHighlights(PageResponse pageSummaries) {
        if (sourceBitmap == null || pageSummaries == null || pageSummaries.summaries == null) {
            return sourceBitmap;
        }

        Paint highlightPaint = new Paint();
        highlightPaint.setColor(highlightColor);
        Paint secondaryHighlightPaint = new Paint();
        secondaryHighlightPaint.setColor(secondaryHighlightColor);
        overlayBitmap.eraseColor(Color.WHITE);

        for (int i = 0; i < pageSummaries.summaries.size(); i++) {
            PageResponse.PageSummary pageSummary = pageSummaries.summaries.get(i);
            if (pageSummary.tractate == null) {
                continue;
            }
            if (!pageSummary.tractate.equals(tractateName)) {
                continue;
            }
            if (pageSummary.folio == null) {
                continue;
            }
            if (!pageSummary.folio.equals(folio)) {
                continue;
            }
            if (!pageSummary.highlighted) {
                continue;
            }
            for (Rect rect : pageSummary.getRects()) {
                overlayCanvas.drawRect(rect, highlightPaint);
            }
        }
        overlayCanvas.drawBitmap(sourceBitmap, 0, 0, highlightPaint);

        return overlayBitmap;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch down the pager is asked not to intercept, so drags and pinches stay with the
        // zoomable image; up or cancel hands control back. The event is still dispatched as usual
        // either way.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (pager != null) {
                    pager.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (pager != null) {
                    pager.requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A result from a task that was replaced or cancelled no longer matches loadTask and is
     * dropped.
     */
    public void onImageLoaded(BitmapLoadTask task, Bitmap bitmap) {
        if (loadTask != task) {
            return;
        }
        loadTask = null;

        // Swapped under the lock that a render in the background holds.
        synchronized (this) {
            sourceBitmap = bitmap;
            // The overlay and the copy are sized to the new page so a render can draw on them
            // pixel for pixel.
            overlayBitmap = bitmap == null ? null : Bitmap.createBitmap(bitmap.getWidth(), sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            highlightCopy = bitmap == null ? null : Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
            overlayCanvas = bitmap ==null ? null : new Canvas(overlayBitmap);
        }
        imageView.setImageBitmap(bitmap);

        if (sourceBitmap != null) {
            if (loadingView != null) {
                loadingView.hide();
            }
            // A response that arrived while the image was loading is applied now.
            if (pendingData != null) {
                prepareHighlights(pendingData);
            }
        } else {
            // can't proceed
            if (loadingView != null) {
                // A null bitmap shows the error state with a retry button, which leads to onRetry.
                loadingView.showErrorState();
            }
        }
    }

    /**
     * One render at a time draws into the overlay, and hands on a copy of what it drew, so the
     * bitmap on screen is not the one that the next render draws into.
     */
    private synchronized OptionalCompat<Bitmap> renderHighlightsInBackground (PageResponse pageResponse) throws Exception {
        Bitmap rendered = renderHighlights(pageResponse);
        return OptionalCompat.ofNullable(rendered == null ? null : Bitmap.createBitmap(rendered));
    }

    /**
     * Without a bitmap, the response is parked in pendingData for onImageLoaded; otherwise it is
     * published for tap handling and rendered off the main thread.
     */
    public void prepareHighlights(PageResponse pageResponse) {
        if (sourceBitmap == null) {
            pendingData = pageResponse;
            return;
        }
        pendingData = null;
        dataSubject.onNext(OptionalCompat.ofNullable(pageResponse));

        // Rendering runs on the io scheduler and the result is observed on the main thread.
        Single.fromCallable(() -> renderHighlightsInBackground(pageResponse))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<OptionalCompat<Bitmap>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull OptionalCompat<Bitmap> bitmap) {
                        if (!bitmap.isPresent()) {
                            return;
                        }
                        highlightCopy = bitmap.get();
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (highlightCopy != null) {
                                    // Passing the current display matrix and scale limits keeps
                                    // the user's zoom and pan while the highlighted image replaces
                                    // the plain one.
                                    imageView.setImageBitmap(highlightCopy, imageView.getDisplayMatrix(),
                                            imageView.getMinScale(), imageView.getMaxScale());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Render failures are only logged, and the image already on screen stays.
                        RBLog.logError("DafWidget", e);
                    }
                });
    }

    @SuppressLint({"SetTextI18n"})
    public void setDaf(String tractate, String folio, String source, PageResponse pageResponse) {
        tractateName = tractate;
        this.folio = folio;
        this.source = source;
        pendingData = pageResponse;

        if (titleView != null) {
            titleView.setText(PribeMex.getDisplayName(tractate) + " " + this.folio);
        }

        loadImage(tractate, folio, source);
    }

    /**
     * Supplies the objects used later: the DafItem for tap updates, the image cache for loads, the
     * fragment for fullscreen zoom and the pager for touch handling.
     */
    public void setDependencies(DafItem dafItem, ImageDiskCache dafRepository,
                                FragmentDetail pageNavigator, ViewPager pager) {
        this.dafItem = dafItem;
        this.dafRepository = dafRepository;
        this.pageNavigator = pageNavigator;
        this.pager = pager;
    }

    @Override
    public void onRetry() {
        loadImage(tractateName, folio, source);
    }
}
