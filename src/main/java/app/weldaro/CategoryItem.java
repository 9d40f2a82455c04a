/*
 * Shows a category title as a clickable row, optionally prefixed with "View All " and followed by
 * a count in parentheses. The two constructors differ only in viewAll, which the shorter one sets
 * to false. Equality follows the Category's hashCode, so count, viewAll and listener do not tell
 * rows apart. Each bind builds the label and sends taps to the listener with the category.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.cts.lakewooddafyomi.R;

import app.ui.binding.TitleCardBinding;

import model.Category;

import app.list.adapter.ItemAdapter;
import app.list.holders.BaseViewHolder;
import app.list.items.BaseListItem;
import app.list.items.ListItem;

import java.util.List;

public class CategoryItem extends BaseListItem<CategoryItem.CategoryViewHolder> {

    private final Category category;
    /**
     * Null means no count suffix; zero still shows " (0)".
     */
    private final Integer count;
    private final boolean viewAll;
    private final CategoryListener listener;

    public CategoryItem(@NonNull Category category, @Nullable Integer count, CategoryListener listener) {
        this.category = category;
        this.count = count;
        this.viewAll = false;
        this.listener = listener;
    }

    public CategoryItem(@NonNull Category category, @Nullable Integer count, boolean viewAll, CategoryListener listener) {
        this.category = category;
        this.count = count;
        this.viewAll = viewAll;
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_cat;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CategoryItem && other.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Identity is delegated entirely to Category.hashCode.
        return category.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> a, CategoryViewHolder h, int p, List<Object> pl) {
        h.bind(this);
    }

    @Override
    public CategoryViewHolder createViewHolder(View v, ItemAdapter<ListItem> a) {
        return new CategoryViewHolder(v, a, false);
    }

    public static class CategoryViewHolder extends BaseViewHolder {

        private final TitleCardBinding binding;

        public CategoryViewHolder(View view, ItemAdapter adapter, boolean selectable) {
            super(view, adapter, selectable);
            this.binding = TitleCardBinding.bind(view);
        }

        private static void onHeaderClick(CategoryItem categoryItem, View view) {
            // With a null listener a tap does nothing.
            if (categoryItem.listener != null) {
                categoryItem.listener.onCategoryClicked(categoryItem.category);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bind(CategoryItem categoryItem) {
            // For example, label "Audio" with viewAll true and count 12 gives "View All Audio
            // (12)"; with viewAll false and a null count it gives just "Audio".
            CharSequence text = categoryItem.viewAll ? "View All " + categoryItem.category.getLabel() : categoryItem.category.getLabel();
            if (categoryItem.count != null) {
                text = text + " (" + categoryItem.count + ")";
            }
            binding.titleView.setText(text);
            // Set on every bind so that a recycled holder sends taps for the newly bound category.
            binding.getRoot().setOnClickListener(v -> onHeaderClick(categoryItem, v));
        }
    }

    public interface CategoryListener {
        void onCategoryClicked(Category category);
    }
}
