/*
 * Builds a list row that displays a message and is identified by a title that is stored but never
 * shown.
 */
package app.weldaro;

import android.view.View;

import androidx.annotation.NonNull;

import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;

import app.ui.binding.EmptyStateBinding;

import app.list.items.BaseListItem;

import app.list.holders.BaseViewHolder;

import app.list.adapter.ItemAdapter;

import java.util.List;

public class EmptyStateItem extends BaseListItem<EmptyStateItem.EmptyStateViewHolder> {

    private final String title, message;

    public EmptyStateItem(@NonNull String title, @NonNull String message){
        this.title = title;
        this.message = message;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_empty_state;
    }

    @Override
    public boolean equals(Object o) {
        // Identity uses the title only, so two rows with the same title but different messages
        // compare equal.
        return o instanceof EmptyStateItem && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> adapter, EmptyStateViewHolder holder, int position, List<Object> payloads) {
        holder.bindItem(this);
    }

    @Override
    public EmptyStateViewHolder createViewHolder(View view, ItemAdapter<ListItem> adapter) {
        return new EmptyStateViewHolder(view, adapter, false);
    }

    public static class EmptyStateViewHolder extends BaseViewHolder {
        private final EmptyStateBinding binding;
        public EmptyStateViewHolder(View itemView, ItemAdapter adapter, boolean undoable) {
            super(itemView, adapter, undoable);
            binding = EmptyStateBinding.bind(itemView);
        }

        /**
         * Only message reaches the view, and title serves identity alone.
         */
        public void bindItem(EmptyStateItem item){
            binding.tvEmptyState.setText(item.message);
        }
    }
}
