/*
 * Builds one day card in a horizontal carousel: the date, the day's DafItem track when the group
 * has one, a playback progress bar with elapsed and remaining labels, and play, download,
 * favourite and mark-complete buttons. bindItem fills the card from the ItemGroup, decides from
 * the carousel holder's selectedPosition whether this card is selected, wires the buttons and
 * starts an IO load of the stored track. Two MediaRxBus subscriptions, opened once per holder,
 * keep the card current. Playback snapshots move the progress bar and play icon of the card whose
 * track is the current item, and item events replace the held track and retint the buttons.
 */
package app.weldaro;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.db.MiscUtils;

import app.ui.binding.TodayCardBinding;

import app.list.items.BaseListItem;
import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.dradavan.app.streamer.MediaRxBus;

import app.list.holders.BaseViewHolder;

import app.util.OptionalCompat;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import io.reactivex.rxjava3.functions.Consumer;

import model.BaseItem;
import model.DafItem;
import model.ItemGroup;

import app.list.adapter.ItemAdapter;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Carousel card for one ItemGroup day. It shows the group's date and, when there is one, its
 * source track. Actions reach item.carousel.listener only while this card is the selected
 * position.
 */
public class DafCarouselCardItem extends BaseListItem<DafCarouselCardItem.CarouselViewHolder> {


    /**
     * The day shown. Its date drives the labels and the card's identity, and its source supplies
     * the track and the click guards.
     */
    public final ItemGroup item;
    /**
     * The carousel holder that owns this card. Its selectedPosition decides selection, and its
     * listener receives the actions.
     */
    private final DafCarouselItem.DafCarouselViewHolder carousel;
    private final CatalogProvider config;
    public DafCarouselCardItem(@NonNull ItemGroup item, @NonNull DafCarouselItem.DafCarouselViewHolder carousel, CatalogProvider config){
        this.item = item; this.carousel = carousel; this.config = config;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_daf_carousel_card;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DafCarouselCardItem && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // Cards are identified by date alone, so two groups for the same date count as the same
        // row.
        return item.date.hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> adapter, CarouselViewHolder holder, int position, List<Object> payloads) {
        holder.bindItem(this);
    }

    @Override
    public CarouselViewHolder createViewHolder(View view, ItemAdapter<ListItem> adapter) {
        return new CarouselViewHolder(view, adapter, false);
    }

    public static class CarouselViewHolder extends BaseViewHolder {
        private final TodayCardBinding binding;
        /**
         * Set to the group's source on each bind, then replaced by the stored copy or by a bus
         * event with the same key. It is null when the day has no source.
         */
        private DafItem track;
        /**
         * Set only in bindItem, so a change of selected position affects this card only after it
         * is rebound.
         */
        private boolean selected;
        /**
         * These formatters are shared by every holder and used only from bindItem. Locale.US fixes
         * the month and weekday names whatever the device language.
         */
        private final static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        private final static SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.US);
        private final static SimpleDateFormat dayOfMonthFormat = new SimpleDateFormat("dd", Locale.US);
        public CarouselViewHolder(View itemView, ItemAdapter adapter, boolean undoable) {
            super(itemView, adapter, undoable);
            binding = TodayCardBinding.bind(itemView);
            // Snapshot handler. A missing snapshot is treated as idle with no position, which
            // resets this card's indicator and play icon.
            binding.rxAwareView.observe(MediaRxBus.snapshotSubject.observeOn(AndroidSchedulers.mainThread()), new Consumer<OptionalCompat<MediaRxBus.PlaybackSnapshot>>() {
                @Override
                public void accept(OptionalCompat<MediaRxBus.PlaybackSnapshot> maybeSnapshot) throws Throwable {
                    MediaRxBus.PlaybackSnapshot snap = maybeSnapshot.orElseNull();
                    int playbackState;
                    boolean playWhenReady;
                    Integer position;
                    if(snap != null){
                        playbackState = snap.state;
                        playWhenReady = snap.playWhenReady;
                        // A non-positive position becomes null, which leaves the progress bar
                        // where it is rather than snapping it to zero.
                        position = snap.position <= 0? null : (int)snap.position;
                    } else {
                        playbackState = 0;
                        playWhenReady = false;
                        position = null;
                    }
                    BaseItem current = MediaRxBus.getCurrentItem();
                    // Only the card of the item that is currently playing follows the playback state
                    if(track != null && current != null && track.getKey().equals(current.getKey())){
                        if(position != null) {
                            binding.progress.setProgress(position);
                            updateProgressLabels();
                        }
                        // The bar turns indeterminate only when the state equals 6 and playback is
                        // requested. Any other combination shows determinate progress.
                        setIndicatorIndeterminate(binding.progress, playbackState == 6 && playWhenReady);
                        binding.btnPlay.setIconResource(playWhenReady? R.drawable.ic_round_pause_24 : R.drawable.ic_round_play_arrow_scaled_24);
                    } else {
                        // Cards not showing the current item always get a determinate bar and the
                        // play icon, so a card is reset once another track becomes current.
                        setIndicatorIndeterminate(binding.progress, false);
                        binding.btnPlay.setIconResource(R.drawable.ic_round_play_arrow_scaled_24);
                    }
                }
            });
            // Item events go to onTrackLoaded, which acts only on events for this card's track.
            binding.rxAwareView.observe(MediaRxBus.eventSubject.observeOn(AndroidSchedulers.mainThread()), this::onTrackLoaded);
        }

        /**
         * Each action fires only while this card is selected and the outer listener is set.
         * The favourite action checks the held track; the others check the group's source.
         */
        private void onOpenClick(DafCarouselCardItem item, View clicked){
            if(selected && item.item.source != null && item.carousel.listener != null) item.carousel.listener.onOpen(track);
        }
        private void onPlayClick(DafCarouselCardItem item, View clicked){
            if(selected && item.item.source != null && item.carousel.listener != null) item.carousel.listener.onPlay(track);
        }
        private void onDownloadClick(DafCarouselCardItem item, View clicked){
            if(selected && item.item.source != null && item.carousel.listener != null) item.carousel.listener.onDownload(track);
        }
        private void onFavoriteClick(DafCarouselCardItem item, View clicked){
            if(selected && track != null && item.carousel.listener != null) item.carousel.listener.onFavorite(track);
        }
        private void onMarkCompleteClick(DafCarouselCardItem item, View clicked){
            if(selected && item.item.source != null && item.carousel.listener != null) item.carousel.listener.onMarkComplete(track);
        }

        // Reads the stored copy of the bound track
        private OptionalCompat<BaseItem> loadTrack(Context context) throws Throwable{
            // Requires a non-null track, and bindItem starts the load only when one is held. A
            // missing row gives an empty OptionalCompat.
            return OptionalCompat.ofNullable(DbQueries.loadItem(
                    DatabaseHelper.getInstance(context),
                    track.getType(),
                    track.getId()
            ));
        }

        /**
         * Ignores events whose item is not a DafItem or has another key. A match replaces the held
         * track and retints with the shared catalog, because the holder keeps no reference to the
         * bound item's config.
         */
        private void onTrackLoaded(OptionalCompat event) throws Throwable{
            BaseItem eventItem = (BaseItem)event.orElse(null);
            if(track != null
                    && eventItem instanceof DafItem
                    && track.getKey().equals(eventItem.getKey())){
                track = (DafItem)eventItem;
                refreshActionButtons(null);
            }
        }

        private void updateProgressLabels(){
            // A zero max means no runtime is known, so both labels are blanked instead of showing
            // times.
            if(binding.progress.getMax() == 0){
                binding.tvProgressStart.setText("");
                binding.tvProgressEnd.setText("");
            } else {
                int progress = binding.progress.getProgress();
                int max = binding.progress.getMax();
                binding.tvProgressStart.setText(MiscUtils.formatMillis(progress));
                // The end label counts down: with max 600000 and progress 150000 it shows
                // formatMillis(450000).
                binding.tvProgressEnd.setText(MiscUtils.formatMillis(max - progress));
            }
        }
        /**
         * Switching into indeterminate mode happens with the indicator hidden, and it is then
         * shown again. Switching back leaves its visibility untouched.
         */
        private void setIndicatorIndeterminate(LinearProgressIndicator indicator, boolean indeterminate){
            if(indeterminate){
                indicator.setVisibility(View.INVISIBLE);
                indicator.setIndeterminate(true);
                indicator.setVisibility(View.VISIBLE);
            } else {
                indicator.setIndeterminate(false);
            }
        }

        /**
         * Requires a non-null track. A null catalog falls back to CatalogProvider.getInstance. A
         * null download count or null favourite flag counts as off (grey).
         */
        private void refreshActionButtons(CatalogProvider catalogConfigIn){
            final Context context = itemView.getContext();
            final CatalogProvider catalogConfig = catalogConfigIn == null?
                    CatalogProvider.getInstance(context) : catalogConfigIn;
            BaseItem current = MediaRxBus.getCurrentItem();
            // The play icon shows pause only for the current item, and only if the latest snapshot
            // requests playback. With no snapshot it shows play.
            if(track != null && current != null && track.getKey().equals(current.getKey())){
                OptionalCompat<MediaRxBus.PlaybackSnapshot> maybeSnapshot = MediaRxBus.snapshotSubject.getValue();
                boolean playWhenReady = maybeSnapshot != null && maybeSnapshot.isPresent()? maybeSnapshot.orElseNull().playWhenReady : false;
                binding.btnPlay.setIconResource(playWhenReady? R.drawable.ic_round_pause_24 : R.drawable.ic_round_play_arrow_scaled_24);
            } else {
                binding.btnPlay.setIconResource(R.drawable.ic_round_play_arrow_scaled_24);
            }
            if(track.getDownloaded() == null || track.getDownloaded() <= 0){
                binding.btnDownload.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_400));
            } else {
                binding.btnDownload.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            }
            if(track.isFavorite() == null || !track.isFavorite()){
                binding.btnFave.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_400));
            } else {
                binding.btnFave.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            }
            // Only the track's own availability is checked here, with no linked item involved.
            if(track.isAvailableIn(catalogConfig)){
                binding.btnMarkComplete.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            } else {
                binding.btnMarkComplete.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_400));
            }
        }

        public void bindItem(DafCarouselCardItem item){
            final Context context = binding.getRoot().getContext();

            // A group without a source leaves track null. The title then shows the placeholder,
            // progress and actions are hidden, and the click guards block every action.
            track = item.item.source;

            binding.tv1.setText(track == null? "Coming soon..." : track.getDisplayTitle());
            binding.tv2.setText(monthDayFormat.format(item.item.date));
            binding.tvDayOfWeek.setText(dayFormat.format(item.item.date));
            binding.tvDate.setText(dayOfMonthFormat.format(item.item.date));
            // chipToday is shown when the group is marked complete. INVISIBLE keeps its space, so
            // the layout does not shift.
            binding.chipToday.setVisibility(item.item.complete? View.VISIBLE : View.INVISIBLE);
            // Progress and actions appear only for a track that has audio. Otherwise they keep
            // their space but are invisible.
            if(track != null && track.hasAudio()){
                binding.progress.setVisibility(View.VISIBLE);
                binding.layActions.setVisibility(View.VISIBLE);
            } else {
                binding.progress.setVisibility(View.INVISIBLE);
                binding.layActions.setVisibility(View.INVISIBLE);
            }
            Integer adapterPosition = item.carousel.selectedPosition.getValue();
            // Compares the carousel's current selectedPosition with this holder's list position. A
            // null value means no card is selected.
            if(adapterPosition != null && adapterPosition == getListPosition()){
                binding.cardViewCarousel.setStrokeColor(ContextCompat.getColor(context, R.color.accent_blue));
                selected = true;
            } else {
                binding.cardViewCarousel.setStrokeColor(ContextCompat.getColor(context, R.color.white));
                selected = false;
            }
            // Handlers are reattached on each bind so they capture the current item. The selected
            // flag and the source checks are evaluated at tap time.
            binding.clickableArea.setOnClickListener(clicked->onOpenClick(item, clicked));
            binding.btnPlay.setOnClickListener(clicked->onPlayClick(item, clicked));
            binding.btnDownload.setOnClickListener(clicked->onDownloadClick(item, clicked));
            binding.btnFave.setOnClickListener(clicked->onFavoriteClick(item, clicked));
            binding.btnMarkComplete.setOnClickListener(clicked->onMarkCompleteClick(item, clicked));
            if(track != null){
                refreshActionButtons(item.config);
                // The stored copy may carry newer download and favourite state. Only the action
                // buttons are refreshed from it, not the progress bar set further down.
                Single.fromSupplier(()->loadTrack(context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<OptionalCompat<BaseItem>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                binding.rxAwareView.addDisposable(d);
                            }

                            @Override
                            public void onSuccess(@NonNull OptionalCompat<BaseItem> stored) {
                                if(stored.isPresent()
                                        && stored.orElseNull() instanceof DafItem){
                                    // A stored row that is not a DafItem is ignored, and the bound
                                    // track is kept.
                                    track = (DafItem)stored.orElseNull();
                                    refreshActionButtons(item.config);
                                }
                            }

                            // Failures leave the card as drawn from the bound track.
                            @Override
                            public void onError(@NonNull Throwable e) {
                            }
                        });
            }
            if(track != null){
                Long runtime = track.getRuntimeOrZero();
                if(runtime != null){
                    // The bar's max is the runtime in milliseconds: a 2700-second runtime gives
                    // 2,700,000.
                    binding.progress.setMax((int)TimeUnit.SECONDS.toMillis(runtime));
                } else {
                    binding.progress.setMax(0);
                }
                Long position = track.getPositionOrZero();
                if(position != null){
                    // The stored position is copied into the bar as it is. Snapshots overwrite it
                    // only while this track is the current item.
                    binding.progress.setProgress((int)(long)position);
                } else {
                    binding.progress.setProgress(0);
                }
            } else {
                // With no track the bar is emptied and max set to 0, which makes
                // updateProgressLabels blank both labels.
                binding.progress.setProgress(0);
                binding.progress.setMax(0);
            }
            updateProgressLabels();
        }
    }
}
