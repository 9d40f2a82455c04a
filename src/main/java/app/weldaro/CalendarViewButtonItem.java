/*
 * Shows one tappable card that forwards clicks to a ButtonListener without arguments. All
 * instances share the "calendar_view" key, so any two compare equal. The holder attaches a click
 * handler at construction, for the item that created it, and again on each bind, for the bound
 * item. The later call replaces the earlier one, so clicks reach the listener of the most recently
 * bound item.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.view.View;

import app.list.adapter.ItemAdapter;
import app.list.holders.BaseViewHolder;
import app.list.items.BaseListItem;
import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;

import app.ui.binding.CalendarCardBinding;

import java.util.List;

public class CalendarViewButtonItem extends BaseListItem<CalendarViewButtonItem.CalendarViewButtonViewHolder> {

    /**
     * Constant key behind hashCode, which makes all instances equal.
     */
    private final String type = "calendar_view";
    private final ButtonListener listener;

    public CalendarViewButtonItem(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_calendar_view_button;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CalendarViewButtonItem && other.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return type.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> a, CalendarViewButtonViewHolder h, int p, List<Object> pl) {
        h.bind(this);
    }

    @Override
    public CalendarViewButtonViewHolder createViewHolder(View v, ItemAdapter<ListItem> a) {
        return new CalendarViewButtonViewHolder(v, a, false, this);
    }

    public static class CalendarViewButtonViewHolder extends BaseViewHolder {

        @SuppressLint("SetTextI18n")
        public CalendarViewButtonViewHolder(View view, ItemAdapter<ListItem> adapter, boolean selectable, CalendarViewButtonItem item) {
            super(view, adapter, selectable);
            CalendarCardBinding binding = CalendarCardBinding.bind(view);
            // The handler is set here to the item passed at creation, and again by each bind to the
            // item bound.
            binding.calendarCard.setOnClickListener(newView -> onButtonClick(item, newView));
        }

        private static void onButtonClick(CalendarViewButtonItem item, View view) {
            // With a null listener a click does nothing.
            if (item.listener != null) {
                item.listener.onClicked();
            }
        }

        public void bind(CalendarViewButtonItem item) {
            // The view is bound again here rather than a binding field being kept, and the new
            // handler replaces the one set in the constructor.
            CalendarCardBinding.bind(itemView).calendarCard.setOnClickListener(newView -> onButtonClick(item, newView));
        }
    }

    public interface ButtonListener {
        void onClicked();
    }
}
