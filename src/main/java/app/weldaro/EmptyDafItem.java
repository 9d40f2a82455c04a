/*
 * Builds a list row that shows one caller-supplied text. The same text fills the title and
 * identifies the row.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.view.View;

import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;

import app.ui.binding.EmptyDafBinding;

import app.list.items.BaseListItem;

import app.list.holders.BaseViewHolder;

import app.list.adapter.ItemAdapter;

import java.util.List;

public class EmptyDafItem extends BaseListItem<EmptyDafItem.EmptyDafViewHolder> {

    private final String text;

    /**
     * text must be non-null, because hashCode, and therefore equals, calls text.hashCode().
     */
    public EmptyDafItem(String text){
        this.text = text;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_empty_daf;
    }

    @Override
    public boolean equals(Object o) {
        // Two rows with the same text compare equal, so the adapter treats them as one row.
        return o instanceof EmptyDafItem && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> adapter, EmptyDafViewHolder holder, int position, List<Object> payloads) {
        holder.bindItem(this);
    }

    @Override
    public EmptyDafViewHolder createViewHolder(View view, ItemAdapter<ListItem> adapter) {
        return new EmptyDafViewHolder(view, adapter, false);
    }

    public static class EmptyDafViewHolder extends BaseViewHolder {
        private final EmptyDafBinding binding;
        public EmptyDafViewHolder(View itemView, ItemAdapter adapter, boolean undoable) {
            super(itemView, adapter, undoable);
            binding = EmptyDafBinding.bind(itemView);
        }
        /**
         * Only the title text changes between binds; the holder keeps no other state.
         */
        @SuppressLint("SetTextI18n")
        public void bindItem(EmptyDafItem item){
            binding.tvTitle.setText(item.text);
        }
    }
}
