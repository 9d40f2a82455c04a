/*
 * Builds a list row that shows one BaseItem's title, author, runtime, category chips and four
 * action buttons, and forwards button taps to an AudioDetailListener. The outer item holds the
 * unchanging inputs, and bindViewHolder hands them to AudioDetailViewHolder.bindAudio, which fills
 * the views, wires the click handlers and tints the buttons. After each bind the holder reloads
 * the stored record on an IO thread and retints on the main thread. A MediaRxBus event for the
 * same key also replaces the holder's copy and retints, so button colours follow the latest known
 * state of the item.
 */
package app.weldaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.db.MiscUtils;

import app.ui.binding.ChipBinding;
import app.ui.binding.MediaCardBinding;

import app.list.items.BaseListItem;
import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.streamer.MediaRxBus;

import app.list.holders.BaseViewHolder;

import app.util.OptionalCompat;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import model.BaseItem;
import model.Category;
import model.DafItem;
import model.OtherItem;

import app.list.adapter.ItemAdapter;

import java.util.List;

/**
 * Detail card for one BaseItem. Its actions go to an AudioDetailListener, and an OtherItem's
 * categories appear as chips.
 */
public class AudioDetailItem extends BaseListItem<AudioDetailItem.AudioDetailViewHolder> {


    /**
     * The item as supplied by the caller. The holder starts from it on every bind and may later
     * swap its own copy for a stored or bus-delivered one, but this field itself never changes.
     */
    private final BaseItem audio;
    private final AudioDetailListener listener;
    /**
     * Catalog used to decide whether the queue button is blue. It may be null, in which case
     * refreshTint falls back to the shared instance.
     */
    private final CatalogProvider config;

    /**
     * listener may be null. Every click path checks it except play, whose handler is attached only
     * when a listener exists.
     */
    public AudioDetailItem(@NonNull BaseItem audio, CatalogProvider config, AudioDetailListener listener){
        this.audio = audio; this.config = config; this.listener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_audio_list_detail;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares hash codes only, so two cards for the same item type and id count as
        // the same row even when built from different BaseItem instances.
        return o instanceof AudioDetailItem && o.hashCode() == hashCode();
    }

    @Override
    public int hashCode() {
        // The value is the hash of audio.getType() + audio.getId(), and equals relies on it alone.
        return (audio.getType() + audio.getId()).hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> adapter, AudioDetailViewHolder holder, int position, List<Object> payloads) {
        holder.bindAudio(this, config);
    }

    @Override
    public AudioDetailViewHolder createViewHolder(View view, ItemAdapter<ListItem> adapter) {
        return new AudioDetailViewHolder(view, adapter, false);
    }

    /**
     * One holder is reused across binds. audio and daf are its per-bind state, which the click
     * handlers and refreshTint read after bindAudio has run.
     */
    public static class AudioDetailViewHolder extends BaseViewHolder {

        private BaseItem audio;
        private DafItem daf;
        private final MediaCardBinding binding;

        public AudioDetailViewHolder(View view, ItemAdapter baseAdapter, boolean undoable) {
            super(view, baseAdapter, undoable);
            binding = MediaCardBinding.bind(view);

            // Picks up updates to the bound item
            binding.rxAwareView.observe(MediaRxBus.eventSubject.observeOn(AndroidSchedulers.mainThread()), (event)->{
                BaseItem eventItem = event.orElse(null);
                // The subscription lasts as long as the holder, so after a rebind the key check
                // compares against the newly bound item. Events that arrive before the first bind
                // are dropped because audio is still null.
                if(audio != null && eventItem != null && audio.getKey().equals(eventItem.getKey())){
                    audio = eventItem;
                    refreshTint(null);
                }
            });
        }

        /**
         * A null download count or favourite flag counts as off. The queue button is blue when
         * either the linked daf or the item itself is available in the catalog. A null catalog
         * falls back to CatalogProvider.getInstance.
         */
        private void refreshTint(CatalogProvider catalogConfigIn){
            Context context = itemView.getContext();
            CatalogProvider catalogConfig = catalogConfigIn != null? catalogConfigIn : CatalogProvider.getInstance(context);
            if(audio.getDownloaded() == null || audio.getDownloaded() <= 0){
                binding.downloadButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_400));
            } else {
                binding.downloadButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            }
            if(audio.isFavorite() == null || !audio.isFavorite()){
                binding.favoriteButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_400));
            } else {
                binding.favoriteButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            }
            // The linked daf takes priority: when one is held and available, the button is blue
            // without looking at audio. Otherwise audio's own availability decides.
            if(daf != null && daf.isAvailableIn(catalogConfig)){
                binding.markCompleteButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            } else if(audio != null && audio.isAvailableIn(catalogConfig)){
                binding.markCompleteButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.primary_blue));
            } else {
                binding.markCompleteButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grey_400));
            }
        }

        /**
         * Passes the holder's audio, which may be the stored or bus-refreshed copy rather than
         * item.audio.
         */
        private void onPlayAudio(AudioDetailItem item, View view) {
            item.listener.onPlayAudio(audio);
        }

        private void onSubItemClick(AudioDetailItem item, Category category, View view){
            if(item.listener != null) item.listener.onSubItemSelected(audio, category);
        }

        /**
         * Static, so it cannot see the holder's refreshed copy and always reports item.audio as
         * originally supplied. onFavoriteAudio below does the same.
         */
        private static void onDownloadAudio(AudioDetailItem item, View view) {
            if(item.listener != null) item.listener.onDownloadAudio(item.audio);
        }

        private static void onFavoriteAudio(AudioDetailItem item, View view) {
            if(item.listener != null) item.listener.onFavoriteAudio(item.audio);
        }

        /**
         * Queues the linked daf rather than the displayed record, then retints at once using the
         * catalog captured at bind time.
         */
        private void onQueueLinkedAudio(AudioDetailItem item, CatalogProvider catalogConfig, View view) {
            if(item.listener != null) item.listener.onQueueAudio(daf);
            refreshTint(catalogConfig);
        }

        /**
         * Used when no daf was resolved. It queues the displayed record itself and then retints.
         */
        private void onQueueAudio(AudioDetailItem item, CatalogProvider catalogConfig, View view) {
            if(item.listener != null) item.listener.onQueueAudio(audio);
            refreshTint(catalogConfig);
        }

        // Reads the stored copy of the bound item
        private OptionalCompat<BaseItem> loadAudio(Context context) throws Throwable{
            // May throw. The caller wraps it in Single.fromSupplier, so a failure reaches onError
            // instead of propagating. A missing row yields an empty OptionalCompat, which
            // onSuccess ignores.
            return OptionalCompat.ofNullable(DbQueries.loadItem(
                    DatabaseHelper.getInstance(context),
                    audio.getType(),
                    audio.getId()
            ));
        }

        /**
         * Touches views and reassigns the fields that the bus handler reads, so it runs on the
         * main thread. Each click handler captures item, so taps always target the item of the
         * latest bind.
         */
        public void bindAudio(AudioDetailItem item, CatalogProvider config){
            final Context context = binding.getRoot().getContext();

            // audio and daf are reassigned on each bind. daf is set only for a record linked to a
            // daf.
            audio = item.audio;
            daf = null;
            binding.titleView.setText(audio.getDisplayTitle());
            binding.subtitleView.setText(audio.getAuthor());
            // A null runtime clears the chip text instead of showing a formatted zero.
            binding.runtimeChip.setText(audio.getRuntime() != null ? MiscUtils.formatSeconds(audio.getRuntimeOrZero()) : null);

            // The play handler is attached only when a listener exists, which is why onPlayAudio
            // calls the listener without a null check.
            if(item.listener != null){
                binding.playButton.setOnClickListener(clicked->onPlayAudio(item, clicked));
            }

            // One chip is inflated and attached for each category, after the chips of an earlier
            // bind are removed. The runtime chip comes first and stays. A null category list adds
            // none.
            binding.chipGroup.removeViews(1, binding.chipGroup.getChildCount() - 1);
            if(audio instanceof OtherItem){
                if(((OtherItem)audio).getChapters() != null){
                    LayoutInflater inflater = LayoutInflater.from(context);
                    for(Category category : ((OtherItem)audio).getChapters()){
                        ChipBinding chipBinding = ChipBinding.inflate(inflater, binding.chipGroup, true);
                        chipBinding.getRoot().setText(category.getLabel());
                        // Each lambda captures its own category, so a tap reports the chip that
                        // was pressed.
                        chipBinding.getRoot().setOnClickListener(clicked->onSubItemClick(item, category, clicked));
                    }
                }
            }
            // Downloading is offered only for items with an audio stream. Otherwise the button is
            // removed from the layout.
            if(audio.hasAudioStream()){
                binding.downloadButton.setVisibility(View.VISIBLE);
                binding.downloadButton.setOnClickListener(clicked->onDownloadAudio(item, clicked));
            } else {
                binding.downloadButton.setVisibility(View.GONE);
            }

            // Favourite is always wired, even without a listener. onFavoriteAudio itself skips the
            // call when the listener is null.
            binding.favoriteButton.setOnClickListener(clicked->onFavoriteAudio(item, clicked));

            // If toDaf returns null, the button queues the record itself.
            if(audio instanceof OtherItem && ((OtherItem)audio).isLinkedToDaf(context)){
                // This database lookup runs on the calling thread during bind, unlike loadAudio,
                // which runs on the IO scheduler.
                daf = DbQueries.toDaf(DatabaseHelper.getInstance(context), audio);
                if(daf != null){
                    binding.markCompleteButton.setVisibility(View.VISIBLE);
                    binding.markCompleteButton.setOnClickListener(clicked->onQueueLinkedAudio(item, config, clicked));
                }
            }
            // Reached both when the record is not linked and when the lookup found nothing. In
            // either case the button queues audio, and refreshTint judges availability from audio
            // alone.
            if(daf == null){
                binding.markCompleteButton.setVisibility(View.VISIBLE);
                binding.markCompleteButton.setOnClickListener(clicked->onQueueAudio(item, config, clicked));
            }

            // Tints first from the supplied record so the buttons are right immediately. The
            // stored copy may then retint once the IO load completes.
            if(audio != null){
                refreshTint(item.config);
                Single.fromSupplier(()->loadAudio(context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<OptionalCompat<BaseItem>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // The disposable is handed to rxAwareView, the same view that
                                // holds the bus subscription.
                                binding.rxAwareView.addDisposable(d);
                            }

                            @Override
                            public void onSuccess(@NonNull OptionalCompat<BaseItem> stored) {
                                if(stored.isPresent()) {
                                    // Replaces the holder's audio, not item.audio. Later play and
                                    // queue taps therefore use the stored copy, while download and
                                    // favourite still send item.audio.
                                    audio = stored.orElseNull();
                                    refreshTint(item.config);
                                }
                            }

                            // Load failures are ignored, and the tint from the supplied record
                            // stays.
                            @Override
                            public void onError(@NonNull Throwable e) {
                            }
                        });
            }
        }
    }

    /**
     * Callbacks for the card's actions. Each receives the item the holder chose, which for
     * onQueueAudio may be the linked DafItem instead of the displayed record.
     */
    public interface AudioDetailListener{
        public void onQueueAudio(BaseItem audio);
        public void onPlayAudio(BaseItem audio);
        public void onDownloadAudio(BaseItem audio);
        public void onFavoriteAudio(BaseItem audio);
        public void onSubItemSelected(BaseItem audio, Category subItem);
    }
}
