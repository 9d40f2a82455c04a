/*
 * One tappable cell of the month grid, showing a day number and a tractate and page label.
 * DafCalendar creates it and calls bind with the day's tractate and page, then calls
 * updateAvailability once a ValueStore arrives. A tap walks up the view parents to the nearest
 * DafCalendar and calls openDaf with this cell's tractate and page.
 */
package com.dradavan.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.cts.lakewooddafyomi.R;

import app.pribemex.PribeMex;
import model.ValueStore;

public class DafCalendarDay extends RelativeLayout implements View.OnClickListener {

    /**
     * Public so that DafCalendar.setDafSource can match a requested day and open its tractate and
     * page.
     */
    public int dayOfMonth;
    public String tractate;
    public int page;
    private TextView dayNumberView;
    private TextView dafTextView;

    public DafCalendarDay(Context context) {
        super(context);
        setupView(context);
    }

    public DafCalendarDay(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public DafCalendarDay(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.calendar_day, this, true);
        // Sets a minimum height of 50dp and 2dp padding, converted to pixels with the display
        // density.
        int minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                50, getResources().getDisplayMetrics());
        setMinimumHeight(minHeight);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        TypedValue outValue = new TypedValue();
        // The theme's selectable background gives touch feedback; bind replaces it with a solid
        // color for today's cell.
        getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, outValue, true);
        setBackgroundResource(outValue.resourceId);
        setClickable(true);
        setOnClickListener(this);
        dayNumberView = root.findViewById(R.id.dayNumber);
        dafTextView = root.findViewById(R.id.dafText);
    }

    public void updateAvailability(ValueStore dafSource) {
        if (dafSource == null) {
            return;
        }

        // Fully opaque when the store has an entry for this tractate and page, half transparent
        // otherwise; a null store leaves the alpha as it was.
        setAlpha(dafSource.hasValue(tractate, page) ? 1.0f : 0.5f);
    }

    public void bind(ValueStore dafSource, int dayOfMonth, String tractate, int page,
                     boolean highlight) {
        this.dayOfMonth = dayOfMonth;
        this.tractate = tractate;
        this.page = page;
        String tractateDisplay = PribeMex.getDisplayName(tractate);

        dayNumberView.setText(Integer.toString(dayOfMonth));
        dafTextView.setText(tractateDisplay + " " + page);

        if (highlight) {
            setBackgroundColor(0xFFBBDEFB);
        }

        if (dafSource != null) {
            updateAvailability(dafSource);
        }
    }

    @Override
    public void onClick(View v) {
        ViewParent parent = getParent();
        // Walks up the hierarchy because the cell sits inside a TableRow and a TableLayout rather
        // than directly in the DafCalendar; if none is found, nothing happens.
        while (parent != null) {
            if (parent instanceof DafCalendar) {
                DafCalendar calendar = (DafCalendar) parent;
                calendar.openDaf(tractate, page);
                break;
            }
            parent = parent.getParent();
        }
    }
}
