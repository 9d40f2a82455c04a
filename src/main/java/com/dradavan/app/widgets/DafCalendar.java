/*
 * Lays out a month grid in which each day shows the tractate and page reached by moving one page
 * per day from the daf that PribeMex.getCurrentDaf gives for the first of the month. The shared
 * calendar field stays on the first of the shown month at midnight. renderDays reads it.
 * changeMonth, setMonthAndYear and the header buttons move it, re-render and then call
 * onCalendarChanged. fetchDafs turns the shown month into a first-to-last daf range queried
 * through DafIndexQuery. setDafSource stores the resulting ValueStore, dims days it lacks and may
 * open one, and a tap on a day reaches openDaf, which reports the stored entry through
 * onDafSelected.
 */
package com.dradavan.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.cts.lakewooddafyomi.R;

import app.pribemex.PribeMex;
import app.db.DatabaseHelper;
import model.ValueStore;
import app.task.DafIndexQuery;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class DafCalendar extends FrameLayout implements View.OnClickListener {

    /**
     * Kept on the first of the displayed month at midnight; renderDays depends on that, because it
     * reads the weekday of the first and the daf for day 1 from this field.
     */
    public Calendar calendar;
    /**
     * Holds one entry per day cell of the current render, in day order; setDafSource walks it to
     * update availability.
     */
    private final List<DafCalendarDay> days = new ArrayList<>(32);
    private DafCalendarCallback listener;
    private TableLayout dayTable;
    private TextView monthTitle;
    /**
     * Null until setDafSource is called; while it is null, days render without dimming and openDaf
     * does nothing.
     */
    @Nullable
    private ValueStore dafSource;
    /**
     * Today's date as year, 1-based month and day of month, captured once at construction;
     * renderDays compares against it to highlight today.
     */
    private final int[] today = new int[3];

    public DafCalendar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initCalendar();
        inflateViews(context);
    }

    public DafCalendar(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCalendar();
        inflateViews(context);
    }

    private void initCalendar() {
        calendar = new GregorianCalendar();
        today[0] = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added here, and renderDays adds one again when
        // it compares.
        today[1] = calendar.get(Calendar.MONTH) + 1;
        today[2] = calendar.get(Calendar.DAY_OF_MONTH);

        // Moves to the first of the month at midnight so the grid starts from day 1.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.calendar_a, this, true);
        root.findViewById(R.id.prev_month).setOnClickListener(this);
        root.findViewById(R.id.next_month).setOnClickListener(this);
        dayTable = root.findViewById(R.id.dafCalendar);
        monthTitle = root.findViewById(R.id.monthTitle);
        // The views must be looked up first, since renderDays writes into dayTable and monthTitle.
        renderDays(context);
        DafCalendarCallback l = listener;
        if (l != null) {
            l.onCalendarChanged(this, null);
        }
    }

    private void renderDays(Context context) {
        if (calendar == null) {
            return;
        }

        // The first two rows of dayTable are kept; any rows after them are day rows from an
        // earlier render and are removed together with their entries in days.
        int rowCount = dayTable.getChildCount();
        if (rowCount > 2) {
            dayTable.removeViews(2, rowCount - 2);
            days.clear();
        }

        if (monthTitle != null) {
            String currentMonth = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
                    Locale.ENGLISH);
            monthTitle.setText(currentMonth + " " + calendar.get(Calendar.YEAR));
        }

        // True only when the shown month is the current month, so only that month highlights
        // today.
        boolean initialTime = calendar.get(Calendar.YEAR) == today[0] &&
                (calendar.get(Calendar.MONTH) + 1) == today[1];
        int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); because calendar is on day 1, this is
        // the column of the first day.
        int cellIndex = calendar.get(Calendar.DAY_OF_WEEK);

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // The daf string is split at '/' into a tractate name and an integer page; a string
        // without '/' or with a non-numeric page throws here.
        String currentDaf = PribeMex.getCurrentDaf(calendar);
        String[] dafText = currentDaf.split("/");
        String tractate = dafText[0];
        int page = Integer.parseInt(dafText[1]);
        int pageCount = PribeMex.getPageCount(tractate);

        TableRow row = new TableRow(context);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(rowParams);

        // Adds leading blank cells: with the first on a Wednesday (4), three Space views fill
        // Sunday to Tuesday.
        for (int i = 1; i < cellIndex; i++) {
            Space space = new Space(context);
            TableRow.LayoutParams dayParams = new TableRow
                    .LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            space.setLayoutParams(dayParams);
            row.addView(space);
        }

        for (int i = 1; i <= daysInMonth; i++) {
            DafCalendarDay day = new DafCalendarDay(context);
            days.add(day);

            TableRow.LayoutParams dayParams = new TableRow
                    .LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            day.setLayoutParams(dayParams);
            // Checked before each bind, so a page past the tractate's end rolls over to the next
            // tractate at page 2; with pageCount 64, a running page of 65 becomes page 2 of the
            // next tractate.
            if (page > pageCount) {
                tractate = PribeMex.getNextTractate(tractate);
                page = 2;
                pageCount = PribeMex.getPageCount(tractate);
            }
            // The page is used and then incremented, one page per day.
            day.bind(dafSource, i, tractate, page++,
                    initialTime && i == today[2]);
            row.addView(day);

            // After the Saturday cell cellIndex reaches 8, so the full row is added to the table
            // and a new row starts at column 1.
            cellIndex++;
            if (cellIndex > 7) {
                TableLayout.LayoutParams layoutParams = new TableLayout
                        .LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                dayTable.addView(row, layoutParams);
                row = new TableRow(context);
                row.setLayoutParams(rowParams);
                cellIndex = 1;
            }
        }

        // Adds the last partial week; this is skipped when the month ends on a Saturday, because
        // that row was already added and the new one is empty.
        if (row.getChildCount() > 0) {
            TableLayout.LayoutParams layoutParams = new TableLayout
                    .LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            dayTable.addView(row, layoutParams);
        }
    }

    /**
     * Moves one month forward or back; Calendar.add keeps day 1 and handles year boundaries, so
     * going back from January gives December of the year before.
     */
    public void changeMonth(boolean future) {
        int change;
        if (future) {
            change = 1;
        } else {
            change = -1;
        }

        calendar.add(Calendar.MONTH, change);
        renderDays(getContext());
        DafCalendarCallback l = listener;
        if (l != null) {
            l.onCalendarChanged(this, null);
        }
    }

    /**
     * Works on two copies so the day-1 and last-day dates are computed without moving the shared
     * field, then passes their daf strings as the range to DafIndexQuery.setRange and returns its
     * ValueStore. In a 30-day month, for example, the range runs from day 1's daf to day 30's daf.
     */
    public ValueStore fetchDafs(Context context, DatabaseHelper dbHelper) {
        Calendar c = Calendar.getInstance();
        c.setTime(calendar.getTime());

        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        String firstDayDaf = PribeMex.getCurrentDaf(c);
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar lastDayCalendar = Calendar.getInstance();
        lastDayCalendar.setTime(calendar.getTime());
        lastDayCalendar.set(Calendar.DAY_OF_MONTH, days);
        lastDayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        lastDayCalendar.set(Calendar.MINUTE, 0);
        lastDayCalendar.set(Calendar.SECOND, 0);
        lastDayCalendar.set(Calendar.MILLISECOND, 0);
        String lastDayDaf = PribeMex.getCurrentDaf(lastDayCalendar);
        // Sets the shared calendar to day 1 again so it stays on the first of the month.
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        return new DafIndexQuery().setRange(context, dbHelper, firstDayDaf, lastDayDaf);
    }

    /**
     * Returns quietly without a listener or a ValueStore; if the store has no value for this page,
     * a short toast is shown instead.
     */
    public void openDaf(String tractate, int pg) {
        DafCalendarCallback l = listener;
        if (l == null) {
            return;
        }

        ValueStore dafSource = this.dafSource;
        if (dafSource == null) {
            return;
        }

        // The stored value is either a String or a String array; for an array only its last
        // element is used.
        Object daf = dafSource.getValue(tractate, pg);
        if (daf != null) {
            String dafText = null;
            if (daf instanceof String) {
                dafText = (String) daf;
            } else {
                String[] dafArray = (String[]) daf;
                if (dafArray.length > 0) {
                    dafText = dafArray[dafArray.length - 1];
                }
            }

            if (dafText != null) {
                // Text of the form "x/y" is split so that x goes out as the checksum argument and
                // y as the page; text without '/' goes out whole as the page, with a null
                // checksum.
                int i = dafText.indexOf('/');
                if (i > -1) {
                    String[] dafJoin = dafText.split("/");
                    l.onDafSelected(this, dafJoin[0], tractate, dafJoin[1]);
                } else {
                    l.onDafSelected(this, null, tractate, dafText);
                }
            }
        } else {
            Toast.makeText(getContext().getApplicationContext(), "Daf Not Available",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setDate(int year, int month, int dayOfMonth) {
        setMonthAndYear(year, month, dayOfMonth);
    }

    /**
     * month goes straight into Calendar.MONTH, so it is zero-based; dayOfMonth does not move the
     * grid and is only passed on to onCalendarChanged.
     */
    public void setMonthAndYear(int year, int month, @Nullable Integer dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        renderDays(getContext());
        DafCalendarCallback l = listener;
        if (l != null) {
            l.onCalendarChanged(this, dayOfMonth);
        }
    }

    /**
     * Updates the dimming of every current day cell and opens the day whose number equals
     * dayOfMonth; a null dayOfMonth only updates the dimming.
     */
    public void setDafSource(ValueStore dafSource, @Nullable Integer dayOfMonth) {
        this.dafSource = dafSource;
        for (DafCalendarDay calendarDay : days) {
            calendarDay.updateAvailability(this.dafSource);
            if (dayOfMonth != null && calendarDay.dayOfMonth == dayOfMonth) {
                openDaf(calendarDay.tractate, calendarDay.page);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.prev_month) {
            changeMonth(false);
        } else if (id == R.id.next_month) {
            changeMonth(true);
        }
    }

    /**
     * Fires onCalendarChanged at once with a null day, so the new listener learns of the month
     * already shown.
     */
    public void setDafClickCallback(DafCalendarCallback l) {
        listener = l;
        if (l != null) {
            l.onCalendarChanged(this, null);
        }
    }

    /**
     * onCalendarChanged follows every re-render and every callback registration; onDafSelected
     * follows an openDaf lookup that found an entry.
     */
    public interface DafCalendarCallback {
        void onCalendarChanged(DafCalendar widget, @Nullable Integer dayOfMonth);
        void onDafSelected(DafCalendar widget, String checksum, String tractate, String pg);
    }
}
