/*
 * Renders one audio entry as a list row from a BaseItem, a flag for the mark-complete button, a
 * listener and an optional menu action. Each bind copies these onto the card views and sets or
 * clears every click handler. A row tap, the play button and the mark-complete button go to the
 * listener's tertiary, secondary and primary callbacks. The more button opens a one-entry popup
 * that runs the menu action. The mark-complete tint follows whether the data is available in the
 * CatalogProvider instance, and is refreshed after binding and after each primary click.
 */
package app.weldaro;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.db.CatalogProvider;
import app.db.MiscUtils;
import app.ui.binding.EpisodeCardBinding;

import app.list.adapter.ItemAdapter;
import app.list.holders.BaseViewHolder;
import app.list.items.BaseListItem;
import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;

import model.BaseItem;

import java.util.List;

public class AudioListItem extends BaseListItem<AudioListItem.AudioViewHolder> {

    /**
     * Row identity comes only from this object's type and id, through hashCode.
     */
    private final BaseItem data;
    private final boolean showActions;
    private final AudioListener listener;

    /**
     * Stays null unless withMenuAction sets it; bind shows the more button only when it is
     * non-null.
     */
    private Runnable menuAction;

    public AudioListItem(@NonNull BaseItem data, boolean showActions, AudioListener listener) {
        this.data = data;
        this.showActions = showActions;
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_audio_list_item;
    }

    @Override
    public boolean equals(Object other) {
        // Equality compares hashCodes, so rows for the same type and id are equal whatever their
        // showActions, listener or menu action.
        return other instanceof AudioListItem && other.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        return (data.getType() + data.getId()).hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> a, AudioViewHolder h, int pos, List<Object> p) {
        h.bind(this);
    }

    @Override
    public AudioViewHolder createViewHolder(View v, ItemAdapter<ListItem> a) {
        // Every audio holder is created non-selectable.
        return new AudioViewHolder(v, a, false);
    }

    public static class AudioViewHolder extends BaseViewHolder {

        /**
         * Data of the row last bound; onPrimaryClick and updateTint read this rather than the item
         * passed to them.
         */
        private BaseItem item;
        private final EpisodeCardBinding binding;


        public AudioViewHolder(View view, ItemAdapter adapter, boolean selectable) {
            super(view, adapter, selectable);
            binding = EpisodeCardBinding.bind(view);
        }

        private void showPopupMenu(AudioListItem audioListItem, View view) {
            // The popup is anchored to the tapped more button and has a single "Clear" entry, so
            // any selection runs the item's menu action.
            PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
            popupMenu.getMenu().add("Clear");
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                audioListItem.menuAction.run();
                return true;
            });
            popupMenu.show();
        }

        private static void onTertiaryClick(AudioListItem audioListItem, View view) {
            audioListItem.listener.onTertiary(audioListItem.data);
        }

        private static void onSecondaryClick(AudioListItem audioListItem, View view) {
            audioListItem.listener.onSecondary(audioListItem.data);
        }

        private void onPrimaryClick(AudioListItem audioListItem, View view) {
            if (audioListItem.listener != null) {
                // updateTint runs after onPrimary returns, so the tint re-reads availability once
                // the listener has acted.
                audioListItem.listener.onPrimary(item);
                updateTint();
            }
        }

        private void updateTint() {
            Context context = itemView.getContext();
            // Availability is checked against the CatalogProvider instance for this context on
            // every call.
            CatalogProvider catalog = CatalogProvider.getInstance(context);
            // Update the backgroundTint of markCompleteButton based on item availability
            if (item.isAvailableIn(catalog)) {
                binding.markCompleteButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            } else {
                binding.markCompleteButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_400));
            }
        }

        public void bind(AudioListItem audioListItem) {
            binding.titleView.setText(audioListItem.data.getDisplayTitle());
            binding.subtitleView.setText(audioListItem.data.getAuthor());

            // Must be assigned before updateTint runs further down, because that method reads it.
            this.item = audioListItem.data;
            // The chip text is null when there is no runtime; otherwise the runtime in seconds is
            // formatted by MiscUtils.formatSeconds.
            binding.runtimeChip.setText(audioListItem.data.getRuntime() != null ? MiscUtils.formatSeconds(audioListItem.data.getRuntimeOrZero()) : null);
            // With no listener the row and play button lose their handlers. The tertiary and
            // secondary click methods call the listener unchecked.
            if (audioListItem.listener != null) {
                binding.getRoot().setOnClickListener(v -> onTertiaryClick(audioListItem, v));
                binding.playButton.setOnClickListener(v -> onSecondaryClick(audioListItem, v));
            } else {
                binding.getRoot().setOnClickListener(null);
                binding.playButton.setOnClickListener(null);
            }

            // Each branch sets or clears the handler as well as visibility, because a recycled
            // holder would otherwise keep the previous row's handler.
            if (audioListItem.menuAction != null) {
                binding.moreButton.setVisibility(View.VISIBLE);
                binding.moreButton.setOnClickListener(v -> showPopupMenu(audioListItem, v));
            } else {
                binding.moreButton.setVisibility(View.GONE);
                binding.moreButton.setOnClickListener(null);
            }

            // The tint is only computed when the button is shown.
            if (audioListItem.showActions) {
                binding.markCompleteButton.setVisibility(View.VISIBLE);
                binding.markCompleteButton.setOnClickListener(v -> onPrimaryClick(audioListItem, v));
                updateTint();
            } else {
                binding.markCompleteButton.setVisibility(View.GONE);
                binding.markCompleteButton.setOnClickListener(null);
            }
        }
    }

    /**
     * onPrimary comes from the mark-complete button, onSecondary from the play button and
     * onTertiary from a tap on the row.
     */
    public interface AudioListener {
        void onPrimary(BaseItem item);
        void onSecondary(BaseItem item);
        void onTertiary(BaseItem item);
    }

    /**
     * Returns this for chaining; it has to be called before the row is bound, since bind reads the
     * field at that time.
     */
    public AudioListItem withMenuAction(Runnable runnable) {
        this.menuAction = runnable;
        return this;
    }
}
