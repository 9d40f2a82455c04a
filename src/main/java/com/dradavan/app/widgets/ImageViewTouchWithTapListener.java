/*
 * Extends the zoomable image view so each confirmed single tap also reaches a registered listener
 * before the base class handles it. It also maps a point in view coordinates into image
 * coordinates by inverting the current image matrix.
 */
package com.dradavan.app.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class ImageViewTouchWithTapListener extends ImageViewTouch {

    private OnSingleTapListener tapListener;
    private Matrix inverseMatrix;

    public ImageViewTouchWithTapListener(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouchWithTapListener(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSingleTapListenerWithEvent(OnSingleTapListener listener) {
        tapListener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (tapListener != null) {
            tapListener.onSingleTapConfirmed(event);
        }
        return super.onSingleTapConfirmed(event);
    }

    /**
     * For a matrix that scales by 2 and shifts x by 100, view x 300 maps to image x 100; the
     * inverse matrix object is created once and reused.
     */
    public PointF mapToImage(PointF screenPoint) {
        float[] points = new float[] {screenPoint.x, screenPoint.y};
        if (inverseMatrix == null) {
            inverseMatrix = new Matrix();
        }
        getImageViewMatrix().invert(inverseMatrix);
        inverseMatrix.mapPoints(points);
        return new PointF(points[0], points[1]);
    }

    public interface OnSingleTapListener {
        void onSingleTapConfirmed(MotionEvent event);
    }
}
