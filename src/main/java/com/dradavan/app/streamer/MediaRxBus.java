/*
 * Holds the player's shared state in static Rx subjects and forwards transport commands to the
 * app's media controller. Each command looks up the controller through LkwdApp from the given
 * context and returns quietly when the context or controller is null. playQueue saves the queue
 * and may pause an already playing item. Otherwise it keeps only the items with audio, publishes
 * them with the chosen item's new index, starts playback and copies the list to the media session.
 * getQueue, getCurrentItem and skipTo read or republish that latest queue value.
 */
package com.dradavan.app.streamer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.util.Pair;

import com.dradavan.app.LkwdApp;
import com.rustybrick.util.RBLog;

import auto.browse.MediaIdParser;
import app.db.CatalogProvider;
import app.db.MediaSessionHolder;
import app.json.GsonProvider;
import model.Advertisement;
import model.BaseItem;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import app.util.CollectionUtils;
import app.util.OptionalCompat;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class MediaRxBus {


    /**
     * Starts empty. togglePlayPause reads its playWhenReady flag when the controller does not
     * report STATE_PLAYING.
     */
    public static BehaviorSubject<OptionalCompat<PlaybackSnapshot>> snapshotSubject = BehaviorSubject.createDefault(OptionalCompat.empty());
    /**
     * The pair's first value is an index into its second value. It starts as index 0 over an empty
     * list, so getCurrentItem returns null until a queue is published.
     */
    public static BehaviorSubject<Pair<Integer, ArrayList<? extends BaseItem>>> queueSubject = BehaviorSubject.createDefault(
            new Pair<>(0, new ArrayList<>()));
    public static PublishSubject<OptionalCompat<BaseItem>> eventSubject = PublishSubject.create();

    public static void fastForward(final Context context) {
        MediaControllerCompat mediaControllerCompat = context == null ? null : LkwdApp.from(context).getMediaController();
        if (mediaControllerCompat == null) return;
        mediaControllerCompat.getTransportControls().fastForward();
    }

    /**
     * A null index is read as 0, and an index outside the list gives null. For example, index 3
     * over a three-item list returns null.
     */
    public static BaseItem getCurrentItem() {
        BaseItem baseItem = null;

        Pair<Integer, ArrayList<? extends BaseItem>> queuePair = getQueue();
        Integer activeQueueItemId = queuePair.first;
        ArrayList<? extends BaseItem> queue = queuePair.second;
        if (activeQueueItemId == null) activeQueueItemId = 0;
        if (queue != null && activeQueueItemId >=0 && activeQueueItemId < queue.size()) {
            baseItem = queue.get(activeQueueItemId);
        }

        return baseItem;
    }

    /**
     * The subject is created with a default, so the empty fallback only covers a null value
     * published later.
     */
    public static Pair<Integer, ArrayList<? extends BaseItem>> getQueue() {
        Pair<Integer, ArrayList<? extends BaseItem>> queuePair = queueSubject.getValue();
        if (queuePair == null) {
            queuePair = new Pair<>(0, new ArrayList<>());
        }
        return queuePair;
    }

    public static void rewind(final Context context) {
        MediaControllerCompat mediaControllerCompat = context == null ? null : LkwdApp.from(context).getMediaController();
        if (mediaControllerCompat == null) return;
        mediaControllerCompat.getTransportControls().rewind();
    }

    public static void seekTo(final Context context, long position) {
        MediaControllerCompat mediaControllerCompat = context == null ? null : LkwdApp.from(context).getMediaController();
        if (mediaControllerCompat == null) return;
        mediaControllerCompat.getTransportControls().seekTo(position);
    }

    /**
     * Copies state, position and buffered position once, at construction. The playbackState
     * argument must not be null.
     */
    public static class PlaybackSnapshot {
        public boolean playWhenReady;

        public int state;

        public long position;

        public long bufferedPosition;

        public PlaybackSnapshot(PlaybackStateCompat playbackState, boolean playWhenReady) {
            this.playWhenReady = playWhenReady;
            state = playbackState.getState();
            position = playbackState.getPosition();
            bufferedPosition = playbackState.getBufferedPosition();
        }
    }

    /**
     * activeQueueItemId indexes the unfiltered queue. Returns true only when the item is found
     * among the audio items and the queue is published.
     */
    public static boolean playQueue(final Context context, ArrayList<BaseItem> queue, int activeQueueItemId, boolean shouldPlay,
                                    Long seekTo) {

        MediaControllerCompat mediaControllerCompat = context == null ? null : LkwdApp.from(context).getMediaController();
        if (mediaControllerCompat == null) {
            RBLog.log("MediaRxBus","mediaControllerCompat missing");
            return false;
        }

        PlaybackStateCompat state = mediaControllerCompat.getPlaybackState();

        // Saves the unfiltered queue and the caller's index before any check, so the queue is
        // stored even when the method later returns false.
        CatalogProvider.getInstance(context).saveQueue(GsonProvider.toJson(queue), activeQueueItemId);

        BaseItem item = null;
        if (activeQueueItemId >=0 && activeQueueItemId < queue.size()) {
            item = queue.get(activeQueueItemId);
        }

        if (item == null) {
            RBLog.log("MediaRxBus", "item missing");
            return false;
        }

        // Pause current media if it's the same item that we're trying to play.
        int stateCode = state == null ? PlaybackStateCompat.STATE_STOPPED : state.getState();
        if ((stateCode == PlaybackStateCompat.STATE_PLAYING ||
                stateCode == PlaybackStateCompat.STATE_BUFFERING ||
                stateCode == PlaybackStateCompat.STATE_CONNECTING) &&
                        MediaIdParser.matchesMetadata(mediaControllerCompat.getMetadata(), item.getType(), item.getId())) {

            // Only an audio item pauses here, and false tells the caller that nothing new was
            // started. A matching item without audio falls through, is dropped by the filter and
            // also ends in false.
            if (item.hasAudio()) {
                mediaControllerCompat.getTransportControls().pause();
                return false;
            }
        }

        BaseItem finalItem = item;

        // Example: a queue [A without audio, B, C] with index 2 filters to [B, C]. C is then found
        // by key at index 1, and (1, [B, C]) is published.
        ArrayList<BaseItem> filteredQueue = CollectionUtils.filter(queue, taskQueueItem -> isAvailable(taskQueueItem));
        int index = CollectionUtils.indexOf(filteredQueue, t -> isSameItem(finalItem, t));
        if (index < 0) {
            RBLog.log("MediaRxBus", "item missing");
            return false;
        }

        // Published before play and seek are sent to the controller.
        queueSubject.onNext(new Pair<>(index, filteredQueue));

        if (shouldPlay) {
            mediaControllerCompat.getTransportControls().play();
        }

        // Goes through the controller lookup again inside seekTo.
        if (seekTo != null) {
            seekTo(context, seekTo);
        }

        // Update playing queue
        MediaSessionCompat mediaSessionCompat = MediaSessionHolder.getSession();
        // Advertisements are left out, but each queue id keeps its index in the filtered list, so
        // ids can skip numbers. For example, [B, Ad, C] gives ids 0 and 2.
        if (mediaSessionCompat != null) {
            ArrayList<MediaSessionCompat.QueueItem> sessionQueue = new ArrayList<>();
            for (int i = 0; i < filteredQueue.size(); i++) {
                Bundle extras = new Bundle();
                BaseItem taskQueueItem = filteredQueue.get(i);

                Long duration = taskQueueItem.getRuntime();

                // Runtime is taken as seconds and stored in milliseconds. For example, 90 becomes
                // 90000.
                if (duration != null) {
                    extras.putLong(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DURATION,
                            TimeUnit.SECONDS.toMillis(duration)
                    );
                }

                if (!(taskQueueItem instanceof Advertisement)) {
                    MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                            .setMediaId(taskQueueItem.getKey())
                            .setTitle(taskQueueItem.getDisplayTitle())
                            .setSubtitle(taskQueueItem.getAuthor())
                            .setExtras(extras)
                            .build();

                    sessionQueue.add(new MediaSessionCompat.QueueItem(description, i));
                }
            }
            mediaSessionCompat.setQueue(sessionQueue);
        }

        return true;
    }

    /**
     * position indexes the currently published list and is not range-checked; an out-of-range
     * value makes getCurrentItem return null. Unlike playQueue, this saves the already filtered
     * list.
     */
    public static void skipTo(final Context context, int position) {
        MediaControllerCompat mediaControllerCompat = context == null ? null : LkwdApp.from(context).getMediaController();
        if (mediaControllerCompat == null) return;
        Pair<Integer, ArrayList<? extends BaseItem>> queuePair = getQueue();

        queueSubject.onNext(new Pair<>(position, queuePair.second));

        mediaControllerCompat.getTransportControls().play();

        // assumption: focused queue is current queue
        CatalogProvider.getInstance(context).saveQueue(GsonProvider.toJson(queuePair.second), position);
    }

    public static void togglePlayPause(final Context context) {
        MediaControllerCompat mediaControllerCompat = context == null ? null : LkwdApp.from(context).getMediaController();
        if (mediaControllerCompat == null) return;

        // The playback state is read twice, and the null check guards the second read.
        boolean isPlaying = mediaControllerCompat.getPlaybackState() != null &&
                mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING;

        // Falls back to the last snapshot when the controller is not reporting STATE_PLAYING. For
        // example, a buffering player whose snapshot has playWhenReady set is paused rather than
        // started.
        if (!isPlaying) {
            OptionalCompat<PlaybackSnapshot> playbackSnapshotOptionalCompat = snapshotSubject.getValue();

            isPlaying = playbackSnapshotOptionalCompat != null && playbackSnapshotOptionalCompat.isPresent() &&
                    playbackSnapshotOptionalCompat.orElseNull().playWhenReady;
        }

        if (isPlaying) {
            mediaControllerCompat.getTransportControls().pause();
        } else {
            mediaControllerCompat.getTransportControls().play();
        }
    }

    /**
     * Decides which items survive playQueue's filter.
     */
    private static boolean isAvailable(BaseItem taskQueueItem) {
        return taskQueueItem.hasAudio();
    }

    private static boolean isSameItem(BaseItem baseItem, BaseItem t) {
        // Compares items by key only, which assumes the candidate's key is not null.
        return t.getKey().equals(baseItem.getKey());
    }
}
