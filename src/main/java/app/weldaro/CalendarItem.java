/*
 * Places a DafCalendar widget in the list and hands it a click callback. The item stores a type
 * string, which alone sets its hash and therefore its equality. On each bind the holder passes the
 * stored callback to the layout's root view.
 */
package app.weldaro;

import android.view.View;

import androidx.annotation.NonNull;

import app.list.adapter.ItemAdapter;
import app.list.holders.BaseViewHolder;
import app.list.items.BaseListItem;
import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.widgets.DafCalendar;

import app.ui.binding.CalendarBinding;

import java.util.List;

public class CalendarItem extends BaseListItem<CalendarItem.CalendarViewHolder> {

    private final DafCalendar.DafCalendarCallback callback;
    /**
     * Identity key: two calendar items with the same type compare equal even if their callbacks
     * differ.
     */
    private final String type;


    public CalendarItem(@NonNull String type, @NonNull DafCalendar.DafCalendarCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_calendar;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CalendarItem && other.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> a, CalendarViewHolder h, int p, List<Object> pl) {
        h.bind(this);
    }

    @Override
    public CalendarViewHolder createViewHolder(View v, ItemAdapter<ListItem> a) {
        return new CalendarViewHolder(v, a, false);
    }

    public static class CalendarViewHolder extends BaseViewHolder {

        private final CalendarBinding binding;

        public CalendarViewHolder(View view, ItemAdapter adapter, boolean selectable) {
            super(view, adapter, selectable);
            this.binding = CalendarBinding.bind(view);
        }

        public void bind(CalendarItem calendarItem) {
            // The binding's root view takes the callback directly; setting it on every bind
            // replaces the one from any earlier row on a recycled holder.
            binding.getRoot().setDafClickCallback(calendarItem.callback);
        }
    }
}
