/*
 * Draws a single bitmap as a Drawable. It stretches the bitmap to the drawable's bounds when they
 * are set and draws it at natural size at the origin otherwise. Size and minimum size come from
 * the bitmap's dimensions, and alpha and the colour filter are applied through one Paint.
 */
package bitmap.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Wraps bitmaps as drawables
 */
@SuppressWarnings("WeakerAccess")
public class BitmapWrapperDrawable extends Drawable {

    protected Bitmap bitmap;
    protected Paint paint;
    protected int height;
    /**
     * Width and height are taken once at construction, 0 for a null bitmap, so a later change to
     * the bitmap is not reflected.
     */
    protected int width;

    public BitmapWrapperDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.bitmap == null) {
            width = 0;
            height = 0;
        } else {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        }
        paint = new Paint();
        paint.setDither(true);
        // Filtering and dithering smooth the bitmap when it is stretched to bounds of another
        // size.
        paint.setFilterBitmap(true);
    }

    /*
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        // Null or recycled bitmaps draw nothing instead of failing.
        if (bitmap != null && !bitmap.isRecycled()) {
            Rect bounds = getBounds();
            if (!bounds.isEmpty()) {
                // A null source rectangle draws the whole bitmap scaled into the bounds.
                canvas.drawBitmap(bitmap, null, bounds, paint);
            } else {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }
    }

    /*
     * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /*
     * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    /*
     * @see android.graphics.drawable.Drawable#getMinimumHeight()
     */
    @Override
    public int getMinimumHeight() {
        // The minimum size equals the intrinsic size, so layouts are asked for at least the full
        // bitmap.
        return height;
    }

    /*
     * @see android.graphics.drawable.Drawable#getMinimumWidth()
     */
    @Override
    public int getMinimumWidth() {
        return width;
    }

    /*
     * @see android.graphics.drawable.Drawable#getOpacity()
     */
    @Override
    public int getOpacity() {
        // Always reported as translucent, whether or not the bitmap has transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    /*
     * @see android.graphics.drawable.Drawable#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /*
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

}
