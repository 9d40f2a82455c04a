/*
 * Shows a seek bar that picks a count and a button that hands the count to a listener. The count
 * lives on the item and starts at 5. The holder's constructor wires the bar and button to the item
 * it was created for, keeps the count label in step with the bar, and gives the bar a thumb scaled
 * to 24 dp. Binding adds nothing afterwards, since all wiring happens at construction.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SeekBar;

import app.list.items.BaseListItem;
import app.list.items.ListItem;

import app.ui.binding.MinutesPickerBinding;
import app.util.CommonUtils;

import com.android.cts.lakewooddafyomi.R;

import app.list.holders.BaseViewHolder;

import app.list.adapter.ItemAdapter;

import java.util.List;

/**
 * List item with a seek bar to pick a count and a button that reports it.
 */
public class SurpriseMeItem extends BaseListItem<SurpriseMeItem.SurpriseMeViewHolder> {

    private final String tag;
    /**
     * Changed by the seek bar listener and read when the button is tapped, so it keeps the last
     * chosen value for as long as the item lives.
     */
    private int count = 5;

    /**
     * Interface through which events are relayed.
     */
    public interface SurpriseMeListener {
        void onCountSelected(int count);
    }

    /** The listener that processes user actions in the List. */
    private final SurpriseMeListener listener;

    /**
     * Constructor ()
     */
    public SurpriseMeItem(SurpriseMeListener listener) {
        // A constant tag makes every instance hash and compare equal.
        this.tag = "surprise_me";
        this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_surprise_me_card;
    }

    @Override
    public boolean equals(Object item) {
        return (item instanceof SurpriseMeItem) && (item.hashCode() == this.hashCode());
    }

    @Override
    public int hashCode() {
        return this.tag.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> itemAdapter, SurpriseMeViewHolder holder, int position, List<Object> payloads) {
        // bindSurprise does nothing, so a holder keeps showing and updating the item given to its
        // constructor.
        holder.bindSurprise(this);
    }

    @Override
    public SurpriseMeViewHolder createViewHolder(View v, ItemAdapter<ListItem> itemAdapter) {
        return new SurpriseMeViewHolder(v, itemAdapter, false, this);
    }

    /**
     * Item ViewHolder
     */
    public static class SurpriseMeViewHolder extends BaseViewHolder {

        private final MinutesPickerBinding binding;

        @SuppressLint("SetTextI18n")
        public SurpriseMeViewHolder(View v, ItemAdapter<ListItem> itemAdapter, boolean stickyHeader, SurpriseMeItem item) {
            super(v, itemAdapter, stickyHeader);
            this.binding = MinutesPickerBinding.bind(v);

            binding.seekbar.setThumb(createThumb(v.getContext()));
            binding.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                    // The bar is zero-based and the count one-based: progress 0 gives 1, and
                    // progress 4 gives 5.
                    item.count = progress + 1;
                    binding.tvNumMinutes.setText(item.count + " ");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seek) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seek) {
                }
            });
            // Label and bar are set from the stored count after the listener is in place; a count
            // of 5 puts the bar at progress 4.
            binding.tvNumMinutes.setText(item.count + " ");
            binding.seekbar.setProgress(item.count - 1);
            binding.btnSurpriseMe.setOnClickListener((thisView) -> { onSurpriseClick(item, thisView); });
        }

        private Drawable createThumb(Context context) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            //properly scale the thumb image by setting screen density and target density to be equal to current screen
            options.inTargetDensity = options.inScreenDensity =
                    context.getResources().getDisplayMetrics().densityDpi;
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            int size = Math.round(CommonUtils.dpToPx(24, context));
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.new_thumb, options);
            // The decoded bitmap is then scaled to a square of 24 dp in pixels, whatever its own
            // size.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, size, true);
            BitmapDrawable thumb = new BitmapDrawable(context.getResources(), scaled);
            // At the target size the scaled bitmap is the decoded one, which the drawable uses.
            if (scaled != bitmap) bitmap.recycle();
            return thumb;
        }

        private static void onSurpriseClick(SurpriseMeItem item, View view) {
            int count = item.count;
            if (item.listener != null) {
                // The count is read at tap time; with no listener the tap is ignored.
                item.listener.onCountSelected(count);
            }
        }

        /**
         * Set the data
         */
        public void bindSurprise(SurpriseMeItem item) {
        }
    }
}
