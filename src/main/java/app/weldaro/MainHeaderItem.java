/*
 * Builds a section header row with a title and an optional action button, and marks it as a sticky
 * header through StickyHeader. The key given at construction identifies the header. label,
 * actionLabel and actionListener are used only by bindItem to fill the views.
 */
package app.weldaro;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.list.items.ListItem;
import app.list.items.StickyHeader;

import com.android.cts.lakewooddafyomi.R;

import app.ui.binding.ActionItemBinding;

import app.list.items.BaseListItem;

import app.list.holders.BaseViewHolder;

import app.list.adapter.ItemAdapter;

import java.util.List;

public class MainHeaderItem extends BaseListItem<MainHeaderItem.MainHeaderViewHolder>
        implements StickyHeader<MainHeaderItem.MainHeaderViewHolder> {


    private final String key, label, actionLabel;
    private final View.OnClickListener actionListener;

    /**
     * key and label must be non-null. actionLabel and actionListener may be null.
     */
    public MainHeaderItem(@NonNull String key, @NonNull String label, @Nullable String actionLabel, @Nullable View.OnClickListener actionListener){
        this.key = key;
        this.label = label;
        this.actionLabel = actionLabel;
        this.actionListener = actionListener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_main_header;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MainHeaderItem && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Headers are identified by key only, so a header with the same key but a new label still
        // compares equal.
        return key.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> adapter, MainHeaderViewHolder holder, int position, List<Object> payloads) {
        holder.bindItem(this);
    }

    @Override
    public MainHeaderViewHolder createViewHolder(View view, ItemAdapter<ListItem> adapter) {
        // Unlike the other rows in this package, headers are created with undoable set to true.
        return new MainHeaderViewHolder(view, adapter, true);
    }

    public static class MainHeaderViewHolder extends BaseViewHolder {

        private final ActionItemBinding binding;

        public MainHeaderViewHolder(View view, ItemAdapter baseAdapter, boolean undoable) {
            super(view, baseAdapter, undoable);
            binding = ActionItemBinding.bind(view);
        }


        public void bindItem(MainHeaderItem item){
            binding.tvTitle.setText(item.label);
            // A null or empty actionLabel hides the button with GONE, so it takes no space.
            binding.btnAction.setVisibility(TextUtils.isEmpty(item.actionLabel)? View.GONE : View.VISIBLE);
            binding.btnAction.setText(item.actionLabel);
            // The listener is set even when the button is hidden. Passing null replaces any
            // listener left from an earlier bind.
            binding.btnAction.setOnClickListener(item.actionListener);
        }
    }
}
