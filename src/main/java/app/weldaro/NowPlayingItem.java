/*
 * Shows the player controls for the current media item as one row in a list, kept current by
 * streams from MediaRxBus rather than by adapter binding. The holder subscribes once, in its
 * constructor, to three streams. The playback snapshots move the seek slider and switch the play
 * icon. The queue binds the current item's texts, slider range, chapter chips and button
 * visibility. Item events refresh the download and favorite highlights. The holder and
 * NowPlayingItem share a PlaybackState, so snapshot updates leave the slider alone while the user
 * drags it. Button clicks go to the activity or to MediaRxBus.
 */
package app.weldaro;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import app.BaseFragment;
import app.FragmentHost;
import app.pribemex.PlaybackState;
import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.db.MiscUtils;
import app.fragment.CategoryFragment;
import app.fragment.PlaybackSpeedFragment;
import app.ui.binding.ChipBinding;
import app.ui.binding.PlayerControlsBinding;
import app.util.OptionalCompat;

import app.list.items.BaseListItem;
import app.list.items.ListItem;

import com.android.cts.lakewooddafyomi.R;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.dradavan.app.LkwdApp;
import com.dradavan.app.activity.ActivityMain;
import com.dradavan.app.streamer.MediaRxBus;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import app.list.holders.BaseViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import model.Advertisement;
import model.BaseItem;
import model.Category;
import model.OtherItem;

import rx.BaseObserver;

import app.list.adapter.ItemAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A list item whose equality comes from a fixed tag, so the adapter treats any two instances as
 * the same row; it holds the activity and the seek state that its holders use.
 */
public class NowPlayingItem extends BaseListItem<NowPlayingItem.ViewHolder> {

    /**
     * Holds the bound controls and remembers the key of the item last shown, so that repeated
     * queue emissions for the same item do not reset the slider or the chips.
     */
    public static class ViewHolder extends BaseViewHolder implements SharedPreferences.OnSharedPreferenceChangeListener {

        private final PlayerControlsBinding binding;
        /**
         * Key of the item last passed through bindItem; it stays null until a non-null item
         * arrives, and a chapter load that completes late checks it before adding chips.
         */
        String lastItemId;

        @SuppressLint("SetTextI18n")
        public ViewHolder(View view, ItemAdapter<ListItem> adapter, boolean dragSelectable, final NowPlayingItem item) {
            super(view, adapter, dragSelectable);
            binding = PlayerControlsBinding.bind(view);

            // Store context
            final Context context = item.activity;

            // Subscribe to playback state
            MediaRxBus.snapshotSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<OptionalCompat<MediaRxBus.PlaybackSnapshot>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            item.activity.addDisposable(d);
                        }

                        @Override
                        public void onNext(@NonNull OptionalCompat<MediaRxBus.PlaybackSnapshot> optionalPlaybackSnapshot) {
                            // With no snapshot these defaults hide the error text and show the
                            // play icon.
                            int state = 0;
                            boolean isPlaying = false;
                            MediaRxBus.PlaybackSnapshot playbackSnapshot = optionalPlaybackSnapshot.orElseNull(); // may be null

                            if (playbackSnapshot != null) {
                                isPlaying = playbackSnapshot.playWhenReady;
                                state = playbackSnapshot.state;

                                // Prevent seek bar from jumping around when user is seeking
                                if (!item.playbackState.isSeeking()) {
                                    // A snapshot with position 0 and nothing buffered leaves the
                                    // slider where it is, so a fresh or empty snapshot does not
                                    // pull it back to zero.
                                    if (playbackSnapshot.position > 0 || playbackSnapshot.bufferedPosition != 0) {
                                        float position = playbackSnapshot.position;
                                        // Clamping keeps the value inside the slider's current
                                        // range, for example a position of 61000 with a range
                                        // ending at 60000 sets 60000.
                                        setClampedValue(binding.seekbar, position);
                                    }
                                }
                            }

                            // The error text is shown only for state 7
                            if (state == 7) {
                                binding.tvPlaybackError.setVisibility(View.VISIBLE);
                            } else {
                                binding.tvPlaybackError.setVisibility(View.GONE);
                            }

                            // The icon follows playWhenReady rather than the state, so a playing
                            // request that is still buffering already shows pause.
                            binding.btnPlay.setImageResource(isPlaying ?
                                    R.drawable.new_player_pause : R.drawable.new_player_play);
                        }
                    });

            // Subscribe to queue
            MediaRxBus.queueSubject
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Pair<Integer, ArrayList<? extends BaseItem>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            item.activity.addDisposable(d);
                        }

                        @Override
                        public void onNext(@NonNull Pair<Integer, ArrayList<? extends BaseItem>> pair) {
                            // A null index is read as the first entry.
                            int idx = pair.first == null ? 0 : pair.first;
                            ArrayList<? extends BaseItem> queue = pair.second;
                            if (queue != null && idx < queue.size()) {
                                bindItem(item, queue.get(idx));
                                // Adjust prev/next
                                binding.btnPrev.setEnabled(idx > 0);
                                // With index 2 in a queue of 3, prev is enabled and next is
                                // disabled; with index 0 in a queue of 1, both are disabled.
                                binding.btnNext.setEnabled(idx < queue.size()-1);
                            }
                            else {
                                // bindItem ignores null, so an empty queue leaves the previous
                                // texts, slider and button states on screen.
                                bindItem(item, null);
                            }
                        }
                    });

            // Subscribe to event bus
            MediaRxBus.eventSubject
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<OptionalCompat<BaseItem>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            item.activity.addDisposable(d);
                        }
                        @Override
                        public void onNext(@NonNull OptionalCompat<BaseItem> item1) {
                            BaseItem newItem = item1.orElse(null); // may be null
                            // The current item is looked up only when the event carries an item,
                            // and only a key match with it refreshes the tints, so events about
                            // other items change nothing here.
                            BaseItem current = newItem != null ? MediaRxBus.getCurrentItem() : null;
                            if (current != null && current.getKey().equals(newItem.getKey())) {
                                updateButtonTints(item.activity, newItem); // Update the button highlights only
                            }
                        }
                    });

            binding.seekbar.setLabelFormatter(new LabelFormatter() {
                @NonNull
                @Override
                public String getFormattedValue(float value) {
                    // Slider values are milliseconds, so the drag label shows the rounded position
                    // as formatted time.
                    return MiscUtils.formatMillis(Math.round(value));
                }
            });
            binding.seekbar.addOnChangeListener(new Slider.OnChangeListener() {
                @Override
                public void onValueChange(@NonNull Slider slider, float value, boolean fromUser) {
                    // Each change records whether the user made it, and both user and snapshot
                    // changes update the time labels.
                    item.playbackState.setUserSeeking(fromUser);
                    updateTimeLabels();
                }
            });
            binding.seekbar.addOnSliderTouchListener(new Slider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull Slider slider) {
                    // While this seek is active, the snapshot handler stops writing positions into
                    // the slider.
                    item.playbackState.beginSeek();
                }

                @Override
                public void onStopTrackingTouch(@NonNull Slider slider) {
                    // The seek request goes out before the seek flags are cleared, and only then
                    // can snapshot positions move the slider again.
                    MediaRxBus.seekTo(context, Math.round(slider.getValue())); // round to ms
                    item.playbackState.endSeek();
                    item.playbackState.resetSeekState();
                }
            });
            // What each button runs: play runs togglePlayPause, rewind runs rewind, fast-forward
            // runs fastForward, download runs downloadCurrentItem, favorite runs
            // toggleCurrentFavorite, speed runs PlaybackSpeedFragment.show, and share runs shareCurrent.
            binding.btnPlay.setOnClickListener(v -> onPlayPauseClick(context, v));
            binding.btnRewind.setOnClickListener(v -> onRewindClick(context, v));
            binding.btnFfwd.setOnClickListener(v -> onFastForwardClick(context, v));

            // Prev and next send custom actions through the media controller; the queue
            // subscription enables or disables them based on the index.
            binding.btnPrev.setOnClickListener(v -> playPrevInQueue(context, v));
            binding.btnNext.setOnClickListener(v -> playNextInQueue(context, v));

            binding.btnDownload.setOnClickListener(v -> onDownloadClick(item, v));
            binding.btnFave.setOnClickListener(v -> onFavoriteClick(item, v));
            binding.btnInfo.setOnClickListener(v -> showInfo(item, v));

            binding.btnSpeed.setOnClickListener(v -> onSpeedClick(item, v));
            binding.btnShare.setOnClickListener(v -> onShareClick(item, v));
            binding.btnMore.setOnClickListener(v -> showMoreMenu(item, v));

            // Speed button
            updateSpeedLabel(item.activity);
            // Registers this holder for preference changes; onSharedPreferenceChanged reacts only
            // to the playback speed key.
            CatalogProvider.getInstance(item.activity)
                    .registerPreferenceListener(this);
        }

        private static void playPrevInQueue(Context ctx, View v) {
            // Sends the custom action with an empty Bundle through the application's media
            // controller.
            LkwdApp.from(ctx).getMediaController().getTransportControls().sendCustomAction("custom_prevInQueue", new Bundle());
        }

        private static void playNextInQueue(Context ctx, View v) {
            LkwdApp.from(ctx).getMediaController().getTransportControls().sendCustomAction("custom_nextInQueue", new Bundle());
        }

        /**
         * A dialog appears only for an OtherItem with a non-empty note, which matches when the
         * info button is visible.
         */
        private static void showInfo(NowPlayingItem ref, View v) {
            // Reads the current item at click time rather than the one last bound.
            BaseItem current = MediaRxBus.getCurrentItem();
            String note = current instanceof OtherItem ? ((OtherItem) current).content : null;
            if (!TextUtils.isEmpty(note)) {
                new AlertDialog.Builder(ref.activity)
                        .setMessage(note)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        }

        /**
         * Collapses the player first. A synthetic category opens a search for its label. Any other
         * category navigates forward, but only when the current fragment is a FragmentHost whose
         * hosted fragment is a BaseFragment; in every other case the click only collapses the
         * player.
         */
        private static void onChapterClick(NowPlayingItem ref, Category category, View v) {
            ref.activity.collapsePlayer();

            if (category.synthetic) {
                ref.activity.openSearch(category.getLabel());
            }
            else {
                BaseFragment current = ref.activity.getCurrentFragment();
                if (current instanceof FragmentHost) {
                    Fragment fragment = ((FragmentHost)current).getHostedFragment();
                    if (fragment instanceof BaseFragment) {
                        ((BaseFragment)fragment).navigateForward(CategoryFragment.forCategoryOptions(category, false));
                    }
                }
            }
        }

        /**
         * Shows elapsed time on the left and remaining time on the right, for example position
         * 30000 of 90000 gives the formatted 30000 and 60000.
         */
        private void updateTimeLabels() {
            if (binding.seekbar.getValueTo() == 0) {
                // Not yet ready
                binding.tvProgressStart.setText("");
                binding.tvProgressEnd.setText("");
            }
            else {
                float pos = binding.seekbar.getValue();
                float dur = binding.seekbar.getValueTo();

                binding.tvProgressStart.setText(MiscUtils.formatMillis(Math.round(pos)));
                binding.tvProgressEnd.setText(MiscUtils.formatMillis(Math.round(dur - pos)));
            }
        }

        /**
         * Treats null as 0 and clamps it between the bound seekbar's from and to values before
         * setting it on the given slider; callers pass that same seekbar.
         */
        private void setClampedValue(Slider slider, Float value) {
            float clampedValue = Math.max(
                    Math.min(value == null ? 0f : value, binding.seekbar.getValueTo()),
                    binding.seekbar.getValueFrom());

            slider.setValue(clampedValue);
        }

        /**
         * Works the same way as setClampedValue for a Long; the long is widened to float for the
         * comparison with the slider bounds.
         */
        private void setClampedLongValue(Slider slider, Long value) {
            float clampedValue = Math.max(
                    Math.min(value == null ? 0L : value, binding.seekbar.getValueTo()),
                    binding.seekbar.getValueFrom());

            slider.setValue(clampedValue);
        }

        /**
         * Keeps the upper bound at 1 or more, so an item with no runtime gets a range of 0 to 1
         * instead of an empty one.
         */
        private void setSliderMax(Slider slider, Long value) {
            if (value == null || value < 1) {
                value = 1L;
            }
            slider.setValueTo(value);
        }

        /**
         * Prefers the stored record loaded by type and id and falls back to the given item when
         * none is found. A null download count or favorite flag counts as unchecked, so those
         * buttons show grey.
         */
        private void updateButtonTints(Context context, BaseItem item) {
            // Lookup fresh record
            BaseItem record = DbQueries.loadItem(DatabaseHelper.getInstance(context), item.getType(), item.getId());
            if (record != null) {
                item = record;
            }
            if (item.getDownloaded() != null && item.getDownloaded() > 0) {
                // check
                binding.btnDownload.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.primary_blue));
            } else {
                // uncheck
                binding.btnDownload.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.grey_400));
            }
            if (item.isFavorite() != null && item.isFavorite()) {
                // check
                binding.btnFave.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.primary_blue));
            } else {
                // uncheck
                binding.btnFave.setBackgroundTintList(
                        ContextCompat.getColorStateList(context, R.color.grey_400));
            }
        }

        /**
         * Adds one chip per chapter to the chip group without clearing it; bindItem clears the
         * group before it can get here.
         */
        private void addChapterViews(NowPlayingItem ref, OtherItem record) {
            if (record.getChapters() != null) {
                LayoutInflater inflater = LayoutInflater.from(ref.activity);

                for (Category cat : record.getChapters()) {
                    ChipBinding chipBinding = ChipBinding.inflate(inflater, binding.chipGroup, true);
                    chipBinding.getRoot().setText(cat.getLabel());
                    chipBinding.getRoot().setOnClickListener(v -> onChapterClick(ref, cat, v));
                }
            }
        }

        private void bindItem(NowPlayingItem ref, BaseItem item) {
            // Skips null and the item already shown, so only a change of key rebinds the row.
            if (item != null && (lastItemId == null || !lastItemId.equals(item.getKey()))) {
                CharSequence title    = item.getDisplayTitle();
                CharSequence subtitle = item.getAuthor();

                // Set texts
                binding.tvTitle.setText(title);
                binding.tvSubtitle.setText(subtitle);

                // Set duration
                long dur = item.getRuntimeOrZero();
                // Runtime is in seconds and the slider works in milliseconds, for example 90 s
                // gives a maximum of 90000.
                setSliderMax(binding.seekbar, TimeUnit.SECONDS.toMillis(dur));

                // Set position
                long pos = item.getPositionOrZero();
                // The position is clamped to the new maximum, which was set just before.
                setClampedLongValue(binding.seekbar, pos);
                updateTimeLabels();

                // Chapters
                binding.chipGroup.removeAllViews();
                // Only OtherItem records have chapters and a note; chips for an earlier item were
                // removed above.
                boolean isDocument = item instanceof OtherItem;
                if (isDocument) {
                    OtherItem docRecord = (OtherItem)item;
                    if (docRecord.chapters == null) {
                        // Load on the fly
                        Completable.fromAction(() -> loadChapters(docRecord, ref))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        ref.activity.addDisposable(d);
                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Only while the document is still the one shown.
                                        if (docRecord.getKey().equals(lastItemId)) addChapterViews(ref, docRecord);
                                    }
                                });
                    } else {
                        // Already loaded
                        addChapterViews(ref, docRecord);
                    }
                }

                // Update buttons
                updateButtonTints(ref.activity, item);
                // Set only after all the above steps, so the key check for a late chapter load
                // compares against the item that is being shown now.
                lastItemId = item.getKey();

                String note = isDocument ? ((OtherItem) item).content : null;
                // The info button appears only for an OtherItem with non-empty content, which is
                // the same test showInfo uses before opening its dialog.
                binding.btnInfo.setVisibility(TextUtils.isEmpty(note) ? View.GONE : View.VISIBLE);

                // Disable stuff if Advertisement
                if (item instanceof Advertisement) {
                    // Advertisements clear the titles that were set above and hide the share,
                    // download, favorite and more buttons.
                    binding.tvTitle.setText("");
                    binding.tvSubtitle.setText("");
                    binding.btnShare.setVisibility(View.GONE);
                    binding.btnDownload.setVisibility(View.GONE);
                    binding.btnFave.setVisibility(View.GONE);
                    binding.btnMore.setVisibility(View.GONE);
                } else {
                    binding.btnShare.setVisibility(View.VISIBLE);
                    // Download is offered only for items that have an audio stream.
                    binding.btnDownload.setVisibility(item.hasAudioStream() ? View.VISIBLE : View.GONE);
                    binding.btnFave.setVisibility(View.VISIBLE);
                    binding.btnMore.setVisibility(View.VISIBLE);
                }
            }
        }

        @SuppressLint("SetTextI18n")
        private void updateSpeedLabel(Context context) {
            // Formats the stored speed with at most two decimals and shows quarter fractions as
            // glyphs. For example 0.5 gives "0.5x", then ".5x", then "½x", and 1.25 gives "1¼x",
            // while 2.0 gives "2x".
            CatalogProvider prefs = CatalogProvider.getInstance(context);
            float speed = prefs.getPlaybackSpeed();
            DecimalFormat formatter = new DecimalFormat("#.##");

            String result = formatter.format(speed);
            result = (result + "x").replace("0.", ".");
            result = result.replace(".25","¼");
            result = result.replace(".5","½");
            result = result.replace(".75","¾");
            binding.btnSpeed.setText(result);
        }

        //region Preferences

        // SharedPreferences changed

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the playback speed key refreshes the label; other keys are ignored.
            if (key.equals("pbspeed")) {
                // Playback speed changed
                updateSpeedLabel(binding.getRoot().getContext());
            }
        }

        //endregion

        //region Actions

        // Play button clicked

        private static void onPlayPauseClick(Context ctx, View v) {
            MediaRxBus.togglePlayPause(ctx);
        }

        // Rewind button clicked

        private static void onRewindClick(Context ctx, View v) {
            MediaRxBus.rewind(ctx);
        }

        // More button clicked

        private static void showMoreMenu(NowPlayingItem ref, View v) {
            ref.activity.showMoreMenuForCurrent(v);
        }

        // Fast-forward button clicked

        private static void onFastForwardClick(Context ctx, View v) {
            MediaRxBus.fastForward(ctx);
        }

        // Download button clicked

        private static void onDownloadClick(NowPlayingItem ref, View v) {
            ref.activity.downloadCurrentItem();
        }

        // Favorite button clicked

        private static void onFavoriteClick(NowPlayingItem ref, View v) {
            ref.activity.toggleCurrentFavorite();
        }

        // Speed button clicked

        private static void onSpeedClick(NowPlayingItem ref, View v) {
            PlaybackSpeedFragment.show(ref.activity);
        }

        // Share button clicked

        private static void onShareClick(NowPlayingItem ref, View v) {
            ref.activity.shareCurrent();
        }

        //endregion

        // Chapters

        private static void loadChapters(OtherItem docRecord, NowPlayingItem ref) throws Throwable {
            // Runs on the io thread from bindItem and fills the record's chapter tags using the
            // activity.
            docRecord.loadTags(ref.activity);
        }

        /**
         * Does nothing here; everything the holder shows comes from the subscriptions made in its
         * constructor.
         */
        public void bind(NowPlayingItem item) {
        }
    }

    /**
     * Constant source of hashCode, which is what makes every NowPlayingItem equal to every other.
     */
    private final String tag = "now_playing";
    /**
     * Supplies the context for dialogs, chip inflation and navigation, and also holds every
     * Disposable the holders create.
     */
    private final ActivityMain activity;
    /**
     * Shared between this item and each holder it creates, and reports whether the user is seeking
     * so snapshot updates can skip the slider.
     */
    private final PlaybackState playbackState;

    public NowPlayingItem(ActivityMain activity) {
        this.activity = activity;
        this.playbackState = new PlaybackState();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.flex_item_now_playing;
    }

    @Override
    public int hashCode() {
        // Every instance returns the hash of the same constant string.
        return tag.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Compares by hashCode, so any two NowPlayingItem objects are equal whatever activity they
        // hold.
        return obj instanceof NowPlayingItem && obj.hashCode() == hashCode();
    }

    @Override
    public void bindViewHolder(ItemAdapter<ListItem> itemAdapter, ViewHolder holder, int pos, List<Object> payloads) {
        // The position and payloads are ignored, since the holder's content is driven by streams.
        holder.bind(this);
    }

    @Override
    public ViewHolder createViewHolder(View v, ItemAdapter<ListItem> itemAdapter) {
        // Not drag-selectable; each new holder opens its own set of stream subscriptions.
        return new ViewHolder(v, itemAdapter, false, this);
    }
}
