/*
 * Supplies the header row of an about list: the item holds a key, a title and a subtitle, the
 * adapter asks it for its layout and a holder, and binding copies the title and subtitle into the
 * app name and version views. Identity comes from the key alone.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import app.list.items.BaseListItem;
import app.list.items.ListItem;

import app.ui.binding.AppInfoBinding;

import com.android.cts.lakewooddafyomi.R;

import app.list.holders.BaseViewHolder;

import app.list.adapter.ItemAdapter;

import java.util.List;

/**
 * Header list item for the about screen showing a title and a subtitle.
 */
public class AboutHeaderItem extends BaseListItem<AboutHeaderItem.AboutHeaderViewHolder> {

    private final String key;
    private final String title;
    private final String subtitle;

    /**
     * Constructor ()
     */
    public AboutHeaderItem(@NonNull String key, @NonNull String title, String subtitle) {
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_about_header;
    }

    @Override
    public boolean equals(Object item) {
        // Equality compares hash codes, which come only from the key, so two headers with the same
        // key are equal even when their title or subtitle differ.
        return (item instanceof AboutHeaderItem) && (item.hashCode() == this.hashCode());
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> itemAdapter, AboutHeaderViewHolder holder, int position, List<Object> payloads) {
        holder.bindHeader(this);
    }

    @Override
    public AboutHeaderViewHolder createViewHolder(View v, ItemAdapter<ListItem> itemAdapter) {
        // Header holders are created as non-sticky.
        return new AboutHeaderViewHolder(v, itemAdapter, false);
    }

    /**
     * Item ViewHolder
     */
    public static class AboutHeaderViewHolder extends BaseViewHolder {

        private final AppInfoBinding binding;

        public AboutHeaderViewHolder(View v, ItemAdapter adapter, boolean stickyHeader) {
            super(v, adapter, stickyHeader);
            binding = AppInfoBinding.bind(v);
        }

        /**
         * Set the data
         */
        @SuppressLint("SetTextI18n")
        public void bindHeader(AboutHeaderItem item) {
            binding.appName.setText(item.title);
            // The subtitle is not marked @NonNull and is passed to the version view unchecked.
            binding.appVersion.setText(item.subtitle);
        }
    }
}
