/*
 * Supplies a card row for one Category in a list, coloured by its position. The item keeps the
 * category and an optional listener. Each bind sets the card title from the category label, picks
 * one of two colours from the row's position and routes taps on the outer card to the listener
 * with the category.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.list.items.BaseListItem;
import app.list.items.ListItem;

import app.ui.binding.NestedCardBinding;

import com.android.cts.lakewooddafyomi.R;

import app.list.holders.BaseViewHolder;

import model.Category;

import app.list.adapter.ItemAdapter;

import java.util.List;

/**
 * List item that displays a bite as a colored card.
 */
public class BitesItem extends BaseListItem<BitesItem.BitesViewHolder> {

    private final Category bite;

    /**
     * Interface through which events are relayed.
     */
    public interface BitesListener {
        void onBiteClick(Category item);
    }

    /** The listener that processes user actions in the List. */
    private final BitesListener listener;

    /**
     * Constructor ()
     */
    public BitesItem(Category bite, BitesListener listener) {
        this.bite = bite;
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_reid_bites_card;
    }

    @Override
    public boolean equals(Object item) {
        return (item instanceof BitesItem) && (item.hashCode() == this.hashCode());
    }

    @Override
    public int hashCode() {
        // Identity and equality follow the Category's own hashCode, so two items wrapping
        // categories with equal hash codes compare equal.
        return this.bite.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> itemAdapter, BitesViewHolder holder, int position, List<Object> payloads) {
        // The adapter position is passed on because the card colour depends on it.
        holder.bindBite(this, position);
    }

    @Override
    public BitesViewHolder createViewHolder(View v, ItemAdapter<ListItem> itemAdapter) {
        return new BitesViewHolder(v, itemAdapter, false, this);
    }

    /**
     * Item ViewHolder
     */
    public static class BitesViewHolder extends BaseViewHolder {

        private final NestedCardBinding binding;

        @SuppressLint("SetTextI18n")
        public BitesViewHolder(View v, ItemAdapter<ListItem> itemAdapter, boolean stickyHeader, BitesItem item) {
            super(v, itemAdapter, stickyHeader);
            binding = NestedCardBinding.bind(v);
        }

        private static void onCardClick(BitesItem item, View thisView) {
            // A null listener makes taps do nothing.
            if (item.listener != null)
                item.listener.onBiteClick(item.bite);
        }

        /**
         * Set the data
         */
        public void bindBite(BitesItem item, int position) {

            binding.tvTitle.setText(item.bite.getLabel());

            int cardColor;
            // Even positions get accent_blue and odd ones primary_blue, so neighbouring cards
            // alternate: positions 0, 1, 2 give accent, primary, accent.
            if (position % 2 == 0) {
                cardColor = ContextCompat.getColor(binding.getRoot().getContext(), R.color.accent_blue);
            } else {
                cardColor = ContextCompat.getColor(binding.getRoot().getContext(), R.color.primary_blue);
            }

            binding.cardViewOuter.setCardBackgroundColor(cardColor);
            binding.cardViewInner.setCardBackgroundColor(cardColor);
            // The title background is painted with the card colour too, so the text area blends
            // into both card layers.
            binding.tvTitle.setBackgroundColor(cardColor);

            // Set on every bind so the handler captures the item now shown, not the one this
            // holder was first bound to.
            binding.cardViewOuter.setOnClickListener((view) -> { onCardClick(item, view); });
        }
    }
}
