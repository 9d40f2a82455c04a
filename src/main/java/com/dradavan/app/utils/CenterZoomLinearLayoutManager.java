package com.dradavan.app.utils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class CenterZoomLinearLayoutManager extends LinearLayoutManager {

    // Shrink the item via linear interpolation. The center item keeps its full size,
    // whereas the side items shrink with a factor defined below and eventually reach their minimum
    // size at distanceRatio * (half of the recyclerview's width).
    private final float distanceRatio = 0.9f;
    private final float shrinkFactor = 0.15f;  // 1 - shrinkFactor is the final scale

    public CenterZoomLinearLayoutManager(Context context) {
        super(context, HORIZONTAL, false);
    }

    private void scaleChildren() {
        float centerX = getWidth() / 2.0f;
        float maxDistance = distanceRatio * centerX;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            // Closer to center of the RecyclerView => bigger
            float childMidpoint =
                    (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.0f;
            // Example: a 1000 px wide list gives centerX 500 and maxDistance 450. A child whose
            // midpoint is at 275 is 225 away, so scaleDown is 0.075 and its scale is 0.925.
            // Anything 450 or more away is clamped to 0.85.
            float distanceFromCenter = Math.min(maxDistance, Math.abs(centerX - childMidpoint));
            float scaleDown = shrinkFactor * distanceFromCenter / maxDistance;

            child.setScaleX(1 - scaleDown);
            child.setScaleY(1 - scaleDown);
        }
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == HORIZONTAL) {
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            // Rescales after every scroll step so the sizes follow the items as they move past the
            // center.
            scaleChildren();
            return scrolled;
        } else {
            // In vertical orientation no horizontal scroll is consumed.
            return 0;
        }
    }
}
