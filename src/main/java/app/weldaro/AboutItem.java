/*
 * Supplies a single text row of an about list, with two optional decorations and an optional tap
 * action. The item stores the text, the two visibility flags and a listener. Binding shows the
 * text, shows or removes the chevron and spacer, and wires the card's click to the listener only
 * when one was given. Identity comes from the key alone.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.list.items.BaseListItem;
import app.list.items.ListItem;

import app.ui.binding.ChevronItemBinding;

import com.android.cts.lakewooddafyomi.R;

import app.list.holders.BaseViewHolder;

import app.list.adapter.ItemAdapter;

import java.util.List;

/**
 * List item that displays a line of text on the about screen.
 */
public class AboutItem extends BaseListItem<AboutItem.AboutViewHolder> {

    private final String key;
    private final String text;
    /**
     * Controls the chevron view; showSecondaryIcon below controls the spacer.
     */
    private final boolean showPrimaryIcon;
    private final boolean showSecondaryIcon;

    /**
     * Interface through which events are relayed.
     */
    public interface AboutListener {
        void onAboutClick(AboutItem item);
    }

    /** The listener that processes user actions in the List. */
    private final AboutListener listener;

    /**
     * Constructor ()
     */
    public AboutItem(@NonNull String key, @NonNull String text, boolean showPrimaryIcon, boolean showSecondaryIcon, @Nullable AboutListener listener) {
        this.key = key;
        this.text = text;
        this.showPrimaryIcon = showPrimaryIcon;
        this.showSecondaryIcon = showSecondaryIcon;
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_about;
    }

    @Override
    public boolean equals(Object item) {
        // Items with equal keys compare equal whatever their text, flags or listener.
        return (item instanceof AboutItem) && (item.hashCode() == this.hashCode());
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> itemAdapter, AboutViewHolder holder, int position, List<Object> payloads) {
        holder.bindAbout(this);
    }

    @Override
    public AboutViewHolder createViewHolder(View v, ItemAdapter<ListItem> itemAdapter) {
        return new AboutViewHolder(v, itemAdapter, false);
    }

    /**
     * Item ViewHolder
     */
    public static class AboutViewHolder extends BaseViewHolder {

        private final ChevronItemBinding binding;

        public AboutViewHolder(View v, ItemAdapter adapter, boolean stickyHeader) {
            super(v, adapter, stickyHeader);
            binding = ChevronItemBinding.bind(v);
        }

        /**
         * Set the data
         */
        @SuppressLint("SetTextI18n")
        public void bindAbout(AboutItem item) {
            binding.title.setText(item.text);
            // GONE rather than INVISIBLE, so a hidden chevron or spacer takes no room in the row.
            binding.chevron.setVisibility(item.showPrimaryIcon ? View.VISIBLE : View.GONE);
            binding.spacer.setVisibility(item.showSecondaryIcon ? View.VISIBLE : View.GONE);
            // Both branches set the click handler and clickability because the same holder can be
            // bound again with another item; without the else branch a row with no listener would
            // keep the previous item's handler.
            if (item.listener != null) {
                binding.cardView.setOnClickListener((view) -> { onLinkClick(item, view); });
                binding.cardView.setClickable(true);
            } else {
                binding.cardView.setOnClickListener(null);
                binding.cardView.setClickable(false);
            }
        }

        private static void onLinkClick(AboutItem item, View thisView) {
            // listener is never null here: this handler is only installed when bindAbout saw a
            // non-null listener.
            item.listener.onAboutClick(item);
        }
    }
}
