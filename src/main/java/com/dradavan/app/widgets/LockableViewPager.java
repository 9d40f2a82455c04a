/*
 * A ViewPager whose swiping can be switched off: while disabled it neither intercepts nor handles
 * touch events, so they go to its children and the pages cannot be dragged. Swiping is on by
 * default.
 */
package com.dradavan.app.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rustybrick.widget.SafeViewPager;

public class LockableViewPager extends SafeViewPager {

    private boolean swipeEnabled = true;

    public LockableViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * The flag is read on every touch event, so a change applies from the next event.
     */
    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
