/*
 * Bridges a media session and a PlaybackControl player. It turns session callbacks and custom
 * commands into play, pause, stop, skip, seek and speed changes, and reports metadata and
 * PlaybackStateCompat back through PlaybackListener. The queue and current item always come from
 * MediaRxBus. The constructor restores the last played queue in the background, and the state
 * reads CONNECTING while that load is pending. updatePlaybackState is the hub: each player state
 * change refreshes metadata and state, and starts or stops a one-second timer that saves progress
 * once playback has moved 30 seconds past the last save.
 */
package com.dradavan.app.streamer;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.preference.PreferenceManager;

import app.db.CatalogProvider;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import app.pribemex.DafProgress;
import fragment.PlaybackSpeeds;
import app.json.GsonProvider;
import rx.DisposeUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.task.PositionUpdateTask;
import app.util.CommonUtils;
import app.util.OptionalCompat;
import app.util.UiUtils;

import auto.browse.MediaIdParser;

import com.android.cts.lakewooddafyomi.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rustybrick.util.RBLog;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;

import model.Advertisement;
import model.BaseItem;
import model.DafItem;
import model.OtherItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The constructor registers this object as the player's callback, so player state changes, errors,
 * completion, interruptions and noisy-audio events all come back through the overrides below.
 */
public class PlaybackManager implements PlaybackControl.PlaybackCallback {

    /**
     * Command and custom-action names. SessionCallback.onCommand and onCustomAction match on them;
     * updatePlaybackState offers either rewind or previous-in-queue, and either fast-forward or
     * next-in-queue, depending on the media button preferences.
     */
    public static final String CMD_SPEED_UP = "custom_speedUp";
    public static final String CMD_SPEED_DOWN = "custom_speedDown";
    public static final String CMD_SKIP_TO_NEXT_IN_QUEUE = "custom_nextInQueue";
    public static final String CMD_SKIP_TO_PREV_IN_QUEUE = "custom_prevInQueue";
    public static final String CMD_FAST_FORWARD = "custom_fastForward";
    public static final String CMD_REWIND = "custom_rewind";

    private static final String TAG = "PlaybackManager";

    /**
     * Application context taken in the constructor; it is used for resources, preferences, the
     * catalog, toasts and analytics.
     */
    private final Context context;
    private final DatabaseHelper dataSource;
    private final PlaybackListener listener;
    private final PlaybackControl player;

    private final SessionCallback mediaCallback;

    /**
     * Last metadata handed to the listener; updateMetadata compares new metadata against it and
     * only notifies when a compared field differs.
     */
    private MediaMetadataCompat currentMetadata;

    /**
     * Non-null only while the constructor's queue restore is in flight; pause and stop dispose it,
     * and onSuccess and onError clear it.
     */
    private Disposable loadDisposable;

    /**
     * Subscription of the one-second position poll; startPositionTimer replaces it and
     * stopPositionTimer disposes it.
     */
    @Nullable
    private Disposable positionTimerDisposable;
    /**
     * Guards startPositionTimer so repeated PLAYING or BUFFERING updates, one per tick, do not
     * restart the interval.
     */
    private boolean isPlaybackTimerRunning;

    /**
     * Position in milliseconds at the last periodic save. Starting and stopping the timer reset it
     * to 0, so after resuming at 100000 ms the first tick saves at once, because 100000 - 0 >=
     * 30000.
     */
    private long lastSavedPosition;

    /**
     * The last queue name and index are read from the catalog up front; the restore only runs when
     * a queue name exists and the index is not negative.
     */
    public PlaybackManager(Context c, DatabaseHelper dataSource, PlaybackListener listener, PlaybackControl player) {
        this.context = c.getApplicationContext();
        this.dataSource = dataSource;
        CatalogProvider catalog = CatalogProvider.getInstance(c);
        final String lastQueue = catalog.getLastPlayedQueue();
        final int lastIndex = catalog.getLastPlayedIndex();
        this.listener = listener;
        this.player = player;
        this.player.addCallback(this);
        this.mediaCallback = new SessionCallback();
        if (lastQueue != null && lastIndex >= 0) {
            // The queue file is read on the io scheduler and the result is delivered on the main
            // thread, where the session and MediaRxBus are touched.
            Single.fromSupplier(() -> loadQueue(c, lastQueue))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<OptionalCompat<ArrayList<BaseItem>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // While this is set, updatePlaybackState reports CONNECTING, and
                            // pause() and stop() can cancel the restore.
                            loadDisposable = d;
                        }

                        @Override
                        public void onSuccess(@NonNull OptionalCompat<ArrayList<BaseItem>> items) {
                            // Cleared before the queue is replayed, so later state updates stop
                            // reporting CONNECTING.
                            loadDisposable = null;
                            if (items.isPresent()) {
                                ArrayList<BaseItem> queue = items.orElseNull();
                                // Restores the queue at the saved index; an absent queue, an empty
                                // optional, is silently skipped.
                                MediaRxBus.playQueue(c, queue, lastIndex, false, null);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable throwable) {
                            // A failed read is only logged; the player stays idle and the state
                            // stops reporting CONNECTING.
                            loadDisposable = null;
                            RBLog.logError(TAG, throwable);
                        }
                    });

        }
    }

    /**
     * Wrapped in OptionalCompat because RxJava does not allow a Single to emit null, so a missing
     * queue arrives in onSuccess as empty rather than as an error.
     */
    private static OptionalCompat<ArrayList<BaseItem>> loadQueue(Context context, String queue) throws Throwable {
        return OptionalCompat.ofNullable(GsonProvider.readQueue(context, queue));
    }

    /**
     * Runs once a second on the main thread. getPlayingPosition returns -1 unless the player is
     * playing, which skips saving. Example: last save at 0, a tick at 29500 does nothing, a tick
     * at 30400 saves and the next save waits until at least 60400.
     */
    private void onPositionTick(Long aLong) throws Throwable {
        long pos = getPlayingPosition();
        if (pos >= 0 && (pos - lastSavedPosition) >= 30000) {
            saveProgress(false);
            lastSavedPosition = pos;
        }
    }

    /**
     * Called from updatePlaybackState on every PLAYING or BUFFERING update; the flag makes every
     * call after the first a no-op until stopPositionTimer runs.
     */
    private void startPositionTimer() {
        if (!isPlaybackTimerRunning) {
            lastSavedPosition = 0;
            // Poll every second to refresh the playback state and periodically save progress.
            DisposeUtils.dispose(positionTimerDisposable);
            positionTimerDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onPositionTick);
            isPlaybackTimerRunning = true;
        }
    }

    /**
     * Called from updatePlaybackState for every state other than PLAYING and BUFFERING, including
     * CONNECTING and error updates.
     */
    private void stopPositionTimer() {
        lastSavedPosition = 0;
        DisposeUtils.dispose(positionTimerDisposable);
        isPlaybackTimerRunning = false;
    }

    /**
     * Besides returning the position, this pushes a fresh PlaybackState, so while playing each
     * timer tick also refreshes the position that session clients see. Returns -1 when the player
     * is null or not playing.
     */
    private long getPlayingPosition() {
        if (player != null && player.isPlaying()) {
            long position = player.getPosition();
            updatePlaybackState(null);
            return position;
        }
        return -1;
    }

    /**
     * Writes the item's progress through PositionUpdateTask. Advertisements are never saved, and
     * items with a zero or negative runtime are skipped. A completed item is written with position
     * 0, so it starts over next time.
     */
    private void saveProgress(boolean isCompleted) {
        BaseItem item = MediaRxBus.getCurrentItem();
        if (player != null && item != null && !(item instanceof Advertisement)) {
            long position = isCompleted ? 0 : player.getPosition();
            long duration = item.getRuntimeOrZero();
            if (duration > 0) {
                PositionUpdateTask task = new PositionUpdateTask(dataSource);
                task.execute(item.getType(), item.getId(), position, duration);
            }
        }
    }

    /**
     * Compares media id, title, display title, artist, album and duration. The album art URI is
     * left out. Because the artist field carries the error text during errors, entering or leaving
     * an error still counts as a change.
     */
    private boolean isMetadataEqual(MediaMetadataCompat metadata1, MediaMetadataCompat metadata2) {
        return CommonUtils.equalsNullSafe(metadata1.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                metadata2.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                && CommonUtils.equalsNullSafe(metadata1.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                metadata2.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                && CommonUtils.equalsNullSafe(metadata1.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE),
                metadata2.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE))
                && CommonUtils.equalsNullSafe(metadata1.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
                metadata2.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                && CommonUtils.equalsNullSafe(metadata1.getString(MediaMetadataCompat.METADATA_KEY_ALBUM),
                metadata2.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))
                && metadata1.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) == metadata2.getLong((MediaMetadataCompat.METADATA_KEY_DURATION));
    }

    @Override
    public void onDurationChanged(long duration) {
    }

    @Override
    public void onPlaybackInterrupted() {
        // Interruptions stop playback and keep the current position as unfinished progress;
        // fromCommand is false because the player, not the session, asked.
        stop(null, false, false);
    }

    @Override
    public void onAudioBecomingNoisy() {
        // Handled like an interruption: playback stops and the position is saved as unfinished.
        stop(null, false, false);
    }

    /**
     * Clears the item's stored position and saves it as completed. A daf, or a shiur that maps to
     * a daf, is marked completed by masechta and daf. Any other OtherItem, including a daf shiur
     * whose mapping returns null, is marked by its key. eventSubject emits only the first
     * time an item is completed. Afterwards the queue advances.
     */
    @Override
    public void onCompletion() {
        BaseItem item = MediaRxBus.getCurrentItem();
        if (item != null) {
            DafItem dafItem = null;
            // The in-memory position is cleared before saving, so the item restarts from the
            // beginning if it is played again.
            item.setPosition(null);
            saveProgress(true);
            // Mark the finished daf (or the shiur itself) as completed.
            if (item instanceof DafItem) {
                dafItem = (DafItem) item;
            } else if (item instanceof OtherItem && ((OtherItem) item).isLinkedToDaf(context)) {
                // toDaf can return null, in which case the code falls through to the OtherItem
                // branch below and marks the shiur by its key.
                dafItem = DbQueries.toDaf(dataSource, item);
            }
            if (dafItem != null) {
                CatalogProvider catalog = CatalogProvider.getInstance(context);
                // The completed check makes a replayed daf neither rewrite its flag nor emit a
                // second event.
                if (!DafProgress.isDafCompleted(catalog, dafItem.prefix, dafItem.seq)) {
                    DafProgress.setDafCompleted(catalog, dafItem.prefix, dafItem.seq, true);
                    MediaRxBus.eventSubject.onNext(OptionalCompat.ofNullable(dafItem));
                }
            } else if (item instanceof OtherItem) {
                CatalogProvider catalog = CatalogProvider.getInstance(context);
                if (!DafProgress.hasMediaProgress(catalog, item.getKey())) {
                    // Only reached when the key has no progress, so the toggle always turns
                    // progress on here.
                    DafProgress.toggleMediaProgress(catalog, item.getKey());
                    MediaRxBus.eventSubject.onNext(OptionalCompat.ofNullable(item));
                }
            }
        }
        // Runs even when there was no current item; at the end of the queue skipToNext stops with
        // the completed flag set.
        skipToNext();
    }

    /**
     * Advances one queue position and plays it. A null index counts as 0. With 5 items at index 4,
     * 4 < 4 fails, so playback stops as completed; with no queue list it also stops.
     */
    public void skipToNext() {
        Pair<Integer, ArrayList<? extends BaseItem>> queue = MediaRxBus.getQueue();
        Integer currentIndex = queue.first;
        ArrayList<? extends BaseItem> allItems = queue.second;
        if (currentIndex == null) { currentIndex = 0; }
        if (allItems != null && currentIndex < allItems.size() - 1) {
            MediaRxBus.skipTo(context, currentIndex + 1);
            playCurrent();
        } else {
            stop(null, false, true);
        }
    }

    /**
     * Steps back one item and plays it, or two items when the previous one is an Advertisement. At
     * index 0 nothing happens. At index 1 with an ad at index 0, nothing happens either.
     */
    public void skipToPrevious() {
        Pair<Integer, ArrayList<? extends BaseItem>> queue = MediaRxBus.getQueue();
        Integer currentIndex = queue.first;
        ArrayList<? extends BaseItem> allItems = queue.second;
        if (currentIndex == null) { currentIndex = 0; }
        if (allItems != null && currentIndex > 0) {
            BaseItem prevItem = allItems.get(currentIndex - 1);
            // If previous item is an Advertisement, go back 2.
            if (prevItem instanceof Advertisement) {
                if (currentIndex > 1) {
                    MediaRxBus.skipTo(context, currentIndex - 2);
                    playCurrent();
                }
            } else {
                MediaRxBus.skipTo(context, currentIndex - 1);
                playCurrent();
            }
        }
    }

    public void pause(boolean isCompleted) {
        // A pause during the startup restore cancels it, so the restored queue never starts
        // playing later.
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
        BaseItem item = MediaRxBus.getCurrentItem();
        if (item != null) {
            long position = player.getPosition();
            // A negative position means the player has none, and then nothing is saved. On
            // completion the in-memory position is left untouched and 0 is written.
            if (position >= 0) {
                if (!isCompleted) { item.setPosition(position); }
                saveProgress(isCompleted);
            }
        }
        player.pause();
        // Always passes false for fromCommand, even when the pause came from the session's
        // onPause.
        listener.onPauseRequested(false);

        // Refreshes the state immediately; the player's own state change triggers another update
        // through onStateChanged.
        updatePlaybackState(null);
    }

    /**
     * Metadata is refreshed before prepare, so clients show the new item while it loads. A
     * "play_start" analytics event records the item key, and the listener is told before the
     * player prepares.
     */
    public void playCurrent() {
        BaseItem item = MediaRxBus.getCurrentItem();
        if (item != null) {
            updateMetadata(null);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, item.getKey());
            FirebaseAnalytics.getInstance(context).logEvent("play_start", params);
            listener.onPlayStarted();
            player.prepare(item);
        } else {
            // With no current item only a short toast is shown; the player and state are left
            // unchanged.
            Toast.makeText(context, "Nothing to Play", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same progress rules as pause, then a full player stop. A non-null error reaches
     * updatePlaybackState, which reports STATE_ERROR and puts the error text in the artist field.
     */
    public void stop(String error, boolean fromCommand, boolean isCompleted) {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }

        BaseItem item = MediaRxBus.getCurrentItem();
        if (item != null) {
            long position = player.getPosition();
            if (position >= 0) {
                if (!isCompleted) { item.setPosition(position); }
                saveProgress(isCompleted);
            }
        }
        // Called with true, unlike pause, which keeps the player prepared.
        player.stop(true);
        listener.onStopRequested(fromCommand);

        updatePlaybackState(error);
    }

    @Override
    public void onStateChanged(int state) {
        // Every player state change refreshes metadata and state, which also starts or stops the
        // position timer.
        updatePlaybackState(null);
    }

    @Override
    public void onError(String error) {
        // Player errors stop playback and keep the position as unfinished progress.
        stop(error, false, false);
    }


    /**
     * Updates the media session metadata and PlaybackState from the current player state.
     * @param error if not  null, error message to present to the user.
     */
    public void updatePlaybackState(String error) {
        updateMetadata(error);
        // When the player is not connected, the item's stored position is shown instead, for
        // example after the queue is restored and before playback starts.
        long position = player != null && player.isConnected() ? player.getPosition() : -1;
        if (position == -1) {
            BaseItem item = MediaRxBus.getCurrentItem();
            if (item != null) {
                position = item.getPositionOrZero();
            }
        }
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setActions(getAvailableActions());

        // The custom action complements the standard skip button. When a button preference is
        // "skip queue", or unset, which defaults to it, onSkipToNext and onSkipToPrevious move
        // through the queue, so the custom slot offers seeking; otherwise the slot offers queue
        // navigation.
        String skipQueueValue = context.getString(R.string.pref_entry_action_skip_queue);
        String prevPref = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_media_button_prev), skipQueueValue);
        if (skipQueueValue.equals(prevPref)) {
            stateBuilder.addCustomAction(CMD_REWIND, "<< 20", R.drawable.ic_round_replay_24);
        } else {
            stateBuilder.addCustomAction(CMD_SKIP_TO_PREV_IN_QUEUE, "Prev", R.drawable.ic_round_chevron_left_24);
        }
        String nextPref = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_media_button_next), skipQueueValue);
        if (skipQueueValue.equals(nextPref)) {
            stateBuilder.addCustomAction(CMD_FAST_FORWARD, ">> 20", R.drawable.ic_round_replay_forward_24);
        } else {
            stateBuilder.addCustomAction(CMD_SKIP_TO_NEXT_IN_QUEUE, "Next", R.drawable.ic_round_chevron_right_24);
        }

        int state = player == null ? PlaybackStateCompat.STATE_NONE : player.getState();
        // A pending restore overrides the player's state, and this happens before the timer
        // switch, so the timer is stopped while loading.
        if (loadDisposable != null) {
            state = PlaybackStateCompat.STATE_CONNECTING;
        }
        // The timer decision uses the state before any error override below.
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
            case PlaybackStateCompat.STATE_BUFFERING:
                startPositionTimer();
                break;

            default:
                stopPositionTimer();
                break;
        }
        // An error replaces the state after the timer decision, so an error update stops the timer
        // only through the stop() that produced it.
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
            state = PlaybackStateCompat.STATE_ERROR;
        }

        // Negative positions are clamped to 0, and the update time is elapsedRealtime, so clients
        // can project the position forward from it.
        stateBuilder.setState(state, position < 0 ? 0 : position, 1.0f, SystemClock.elapsedRealtime());
        listener.onPlaybackStateChanged(stateBuilder.build());
    }

    /**
     * PLAY is offered while not playing and PAUSE while playing. Play-from-media-id, play/pause,
     * skip, fast-forward and rewind are always offered.
     */
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                PlaybackStateCompat.ACTION_PLAY_PAUSE;
        if (!player.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        } else {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }
        actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        actions |= PlaybackStateCompat.ACTION_FAST_FORWARD;
        actions |= PlaybackStateCompat.ACTION_REWIND;

        return actions;
    }

    /**
     * Builds session metadata from the current item, or a metadata set with null fields when there
     * is none, and only forwards it when it differs from the last one sent.
     */
    private void updateMetadata(String error) {
        MediaMetadataCompat oldMetaData = currentMetadata;
        MediaMetadataCompat metaData;
        BaseItem item = MediaRxBus.getCurrentItem();
        if (item != null) {
            String mediaId = MediaIdParser.getMediaId(item);

            long runtime = item.getRuntimeOrZero();
            // Negative runtimes are clamped, then treated as seconds and converted to
            // milliseconds: a runtime of 1800 gives a duration of 1800000.
            if (runtime < 0) { runtime = 0; }
            long duration = TimeUnit.SECONDS.toMillis(runtime);

            metaData = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.getDisplayTitle().toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.getDisplayTitle().toString())
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, TextUtils.isEmpty(error) ? item.getAuthor().toString() : context.getString(R.string.playback_error))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.lakewood_daf_yomi))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, UiUtils.getResourceUri(context, R.drawable.default_art_new_2).toString())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .build();
        } else {
            // With no current item, the media id, display title and album are null and the
            // duration is 0.
            metaData = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, null)
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, null)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, null)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
                    .build();
        }

        // The first call always notifies; after that, only changes in a compared field notify.
        if (oldMetaData == null || !isMetadataEqual(oldMetaData, metaData)) {
            this.currentMetadata = metaData;
            listener.onMetadataChanged(metaData);
        }
    }

    /**
     * The session should register this callback so transport controls reach this manager.
     */
    public MediaSessionCompat.Callback getCallback() {
        return mediaCallback;
    }

    public PlaybackControl getPlayer() {
        return player;
    }

    /**
     * Implemented by the owner of the media session; it receives each state and metadata update
     * and each stop, pause or play start.
     */
    public interface PlaybackListener {
        void onPlaybackStateChanged(PlaybackStateCompat stateCompat);
        void onMetadataChanged(MediaMetadataCompat metaData);
        void onStopRequested(boolean fromCommand);
        void onPauseRequested(boolean fromCommand);

        void onPlayStarted();
    }

    /**
     * Maps session transport controls and custom commands onto the outer class's methods; it holds
     * only the pending play-from-id or search load.
     */
    private class SessionCallback extends MediaSessionCompat.Callback {

        /**
         * The latest play-from-media-id or search load. A new request disposes it first, so only
         * the most recent request starts a queue.
         */
        private Disposable pendingDisposable;

        /**
         * Handle non-standard commands that come from the media browser client;
         * usually custom actions.
         */
        @Override
        public void onCommand(String command, Bundle extras, ResultReceiver cb) {
            // Unknown or null commands are ignored; the result receiver is never used.
            if (command == null) { return; }
            switch (command) {
                case CMD_SKIP_TO_NEXT_IN_QUEUE:
                    skipToNext();
                    break;
                case CMD_FAST_FORWARD:
                    onFastForward();
                    break;
                case CMD_SKIP_TO_PREV_IN_QUEUE:
                    skipToPrevious();
                    break;
                case CMD_REWIND:
                    onRewind();
                    break;
                case CMD_SPEED_UP:
                    speedUp();
                    break;
                case CMD_SPEED_DOWN:
                    speedDown();
                    break;
                default:
                    break;
            }
        }

        /**
         * Not all custom actions have a built in "handler" in the media controller;
         * so call the same thing as onCommand().
         */
        @Override
        public void onCustomAction(@NonNull String action, @Nullable Bundle extras) {
            // Uses the same dispatch table as onCommand.
            if (action == null) { return; }
            switch (action) {
                case CMD_SKIP_TO_NEXT_IN_QUEUE:
                    skipToNext();
                    break;
                case CMD_FAST_FORWARD:
                    onFastForward();
                    break;
                case CMD_SKIP_TO_PREV_IN_QUEUE:
                    skipToPrevious();
                    break;
                case CMD_REWIND:
                    onRewind();
                    break;
                case CMD_SPEED_UP:
                    speedUp();
                    break;
                case CMD_SPEED_DOWN:
                    speedDown();
                    break;
                default:
                    break;
            }

        }

        /**
         * Moves the stored speed one step down through PlaybackSpeeds.SPEEDS and wraps from the
         * first entry to the last. The match uses exact float equality; when nothing matches, the
         * index stays 0, so speedDown jumps to the last entry.
         */
        private void speedDown() {
            CatalogProvider catalog = CatalogProvider.getInstance(context);
            float currentValue = catalog.getPlaybackSpeed();
            int index = 0;
            for (int i = 0; i<PlaybackSpeeds.SPEEDS.length; i++) {
                if (currentValue == PlaybackSpeeds.SPEEDS[i]) {
                    index = i;
                    break;
                }
            }
            if (index > 0) {
                index--;
                catalog.setPlaybackSpeed(PlaybackSpeeds.SPEEDS[index]);
            } else {
                index = PlaybackSpeeds.SPEEDS.length - 1;
                catalog.setPlaybackSpeed(PlaybackSpeeds.SPEEDS[index]);
            }
        }

        /**
         * Moves one step up and wraps from the last entry to the first. An unmatched current speed
         * counts as index 0, so speedUp goes to index 1.
         */
        private void speedUp() {
            CatalogProvider catalog = CatalogProvider.getInstance(context);
            float currentValue = catalog.getPlaybackSpeed();
            int index = 0;
            for (int i = 0; i<PlaybackSpeeds.SPEEDS.length; i++) {
                if (currentValue == PlaybackSpeeds.SPEEDS[i]) {
                    index = i;
                    break;
                }
            }
            if (index < PlaybackSpeeds.SPEEDS.length - 1) {
                index++;
                catalog.setPlaybackSpeed(PlaybackSpeeds.SPEEDS[index]);
            } else {
                index = 0;
                catalog.setPlaybackSpeed(PlaybackSpeeds.SPEEDS[index]);
            }
        }

        @Override
        public void onPlay() {
            // Play always restarts the current item through prepare.
            playCurrent();
        }

        @Override
        public void onStop() {
            // fromCommand is true here, so the listener can tell a session stop from an internal
            // one.
            stop(null, true, false);
        }

        @Override
        public void onPause() {
            pause(false);
        }

        @Override
        public void onFastForward() {
            // Progress is saved right after the jump, so a seek is not lost if playback ends
            // before the next periodic save.
            player.fastForward();
            saveProgress(false);
        }

        @Override
        public void onRewind() {
            player.rewind();
            saveProgress(false);
        }

        @Override
        public void onSkipToNext() {
            //Select which function to run based on preference set in the settings.
            String skipQueueValue = context.getString(R.string.pref_entry_action_skip_queue);
            // An unset preference defaults to "skip queue", so by default next moves through the
            // queue.
            String nextPref = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_media_button_next), skipQueueValue);
            if (skipQueueValue.equals(nextPref)) {
                skipToNext();
            } else {
                onFastForward();
            }
        }

        @Override
        public void onSkipToPrevious() {
            //Select which function to run based on preference set in the settings.
            String skipQueueValue = context.getString(R.string.pref_entry_action_skip_queue);
            // Same default as onSkipToNext: without a stored preference, previous moves back in
            // the queue.
            String prevPref = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.pref_key_media_button_prev), skipQueueValue);
            if (skipQueueValue.equals(prevPref)) {
                skipToPrevious();
            } else {
                onRewind();
            }
        }

        @Override
        public void onSeekTo(long position) {
            // The position is narrowed to int for the player before seeking; progress is then
            // saved.
            player.seekTo((int) position);
            saveProgress(false);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            if (mediaId != null) {
                // Only ids of the form "type/id", exactly two parts, are handled; any other id is
                // ignored.
                String[] parts = mediaId.split("/");
                if (parts.length == 2) {
                    String type = parts[0];
                    String id = parts[1];
                    // The item lookup runs on the calling thread; only the related-items load
                    // moves to the io scheduler.
                    final BaseItem item = DbQueries.loadItem(dataSource, type, id);
                    if (pendingDisposable != null) { DisposeUtils.dispose(pendingDisposable); }
                    Single.fromSupplier(() -> loadItemsForMediaId(item))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<ArrayList<BaseItem>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    pendingDisposable = d;
                                }

                                @Override
                                public void onSuccess(@NonNull ArrayList<BaseItem> items) {
                                    pendingDisposable = null;
                                    // The loaded list becomes a new queue starting at its first
                                    // entry.
                                    MediaRxBus.playQueue(context, items, 0, true, null);
                                }

                                @Override
                                public void onError(@NonNull Throwable throwable) {
                                    pendingDisposable = null;
                                    RBLog.logError(TAG, throwable);
                                }
                            });

                }
            }
        }

        @Override
        public void onPrepare() {
            // Prepares the current item without the analytics event or listener.onPlayStarted that
            // playCurrent sends.
            BaseItem item = MediaRxBus.getCurrentItem();
            if (item != null) {
                updateMetadata(null);
                player.prepare(item);
            }
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            super.onPlayFromSearch(query, extras);
            // The search runs on the calling thread; only its first hit is used, and an empty
            // result does nothing.
            ArrayList<BaseItem> items = DbQueries.search(context, query);
            if (items.size() > 0) {
                BaseItem item = items.get(0);
                if (pendingDisposable != null) { DisposeUtils.dispose(pendingDisposable); }
                Single.fromSupplier(() -> loadItemsForSearch(item))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<ArrayList<BaseItem>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                pendingDisposable = d;
                            }

                            @Override
                            public void onSuccess(@NonNull ArrayList<BaseItem> items1) {
                                pendingDisposable = null;
                                MediaRxBus.playQueue(context, items1, 0, true, null);
                            }

                            @Override
                            public void onError(@NonNull Throwable throwable) {
                                pendingDisposable = null;
                                RBLog.logError(TAG, throwable);
                            }
                        });

            }
        }

        @Override
        public void onSkipToQueueItem(long id) {
            // The queue item id is used directly as the queue index; this moves the index through
            // MediaRxBus.skipTo without calling playCurrent.
            ArrayList<? extends BaseItem> allItems = MediaRxBus.getQueue().second;
            int index = (int) id;
            if (allItems != null && index >= 0) {
                MediaRxBus.skipTo(context, index);
            }
        }

        /**
         * Runs on the io scheduler from onPlayFromMediaId and returns the item together with its
         * related items.
         */
        private ArrayList<BaseItem> loadItemsForMediaId(BaseItem item) throws Throwable {
            return DbQueries.getWithRelated(context, item);
        }
        /**
         * Runs on the io scheduler from onPlayFromSearch, building the queue the same way as
         * loadItemsForMediaId.
         */
        private ArrayList<BaseItem> loadItemsForSearch(BaseItem item) throws Throwable {
            return DbQueries.getWithRelated(context, item);
        }

    }
}
