/*
 * Local playback behind the PlaybackControl interface, driving a PlayerBase that is built lazily
 * as MediaPlayerExo. loadMedia reloads the item from the database on an IO thread and picks a
 * start position and a source. It then starts the player on the main thread, preferring a bundled
 * or downloaded file and falling back to the stream URL. While media is loaded it holds a Wi-Fi
 * lock and a receiver for audio-becoming-noisy broadcasts; pause and stop release both. mediaId,
 * pendingSeek and the in-flight load's Disposable are shared between loadMedia, seekTo and stop.
 */
package com.dradavan.app.streamer;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import auto.browse.PlayerBase;
import app.db.DatabaseHelper;
import app.db.DbQueries;
import io.reactivex.rxjava3.disposables.Disposable;
import downloads.DownloadUris;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import model.Advertisement;
import model.BaseItem;
import rx.DisposeUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.util.OptionalCompat;

import com.rustybrick.util.RBLog;

import java.util.concurrent.TimeUnit;

public class AndroidPlayback implements PlaybackControl {

    /**
     * Set by addCallback and handed to the player when the player is first built, so a callback
     * added after the first load reaches the noisy receiver but not the player.
     */
    private PlaybackCallback listener;

    private Disposable disposable;

    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    private final Context context;

    /**
     * Key of the last loaded item; a different key counts as a media change.
     */
    private String mediaId;
    private final WifiManager.WifiLock wifiLock;
    private final DownloadManager downloadManager;
    /**
     * Guards both directions, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean registered = false;
    /**
     * Last position passed to seekTo, in milliseconds. It overrides the stored position on the
     * next load of the same item and is cleared when the media changes.
     */
    private Long pendingSeek;

    public AndroidPlayback(Context context) {
        // Keeps the application context so this object does not hold on to a caller's activity.
        this.context = context.getApplicationContext();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "SampleApp");
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private PlayerBase player;


    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) &&
                    isPlaying() && listener != null) {
                PlaybackCallback callback = listener;
                if (callback != null) {
                    callback.onAudioBecomingNoisy();
                }
            }
        }
    };

    /**
     * Reads the item fresh by type and id, so its stored position and download state are current.
     * An empty result means no row was found, and loadMedia then uses the item it was passed.
     */
    private OptionalCompat<BaseItem> resolveSource(BaseItem original) throws Exception {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        BaseItem item = DbQueries.loadItem(dbHelper, original.getType(), original.getId());
        return OptionalCompat.ofNullable(
                item
        );
    }

    private void registerNoisyReceiver() {
        if (!registered) {
            context.registerReceiver(noisyReceiver, noisyFilter);
            registered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (registered) {
            context.unregisterReceiver(noisyReceiver);
            registered = false;
        }
    }

    @Override
    public void rewind() {
        // Jumps back 20 seconds
        int pos = (int) getPosition();
        // getPosition returns -1 when there is no player, so nothing happens then. At 15000 ms the
        // target 15000 - 20000 is clamped to 0.
        if (pos >= 0) {
            seekTo(Math.max((pos - 20000), 0));
        }
    }

    @Override
    public void fastForward() {
        // Jumps forward 20 seconds
        int pos = (int) getPosition();
        // For example, a position of 50000 ms becomes a seek to 70000.
        if (pos >= 0) {
            seekTo(Math.max((pos + 20000), 0));

        }
    }

    @Override
    public void pause() {
        unregisterNoisyReceiver();

        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        PlayerBase player = this.player;
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public long getPosition() {
        PlayerBase player = this.player;
        if (player != null) {
            return player.getPosition();
        }
        return -1;
    }

    public int getState() {
        PlayerBase player = this.player;
        if (player != null) {
            return player.getState();
        }
        return PlaybackStateCompat.STATE_NONE;
    }

    public void loadMedia(BaseItem item, boolean playWhenReady) {
        if (item == null) {
            return;
        }
        // The receiver is registered even when the check below finds nothing to reload.
        registerNoisyReceiver();
        String mediaId = item.getKey();
        final boolean mediaChanged = !TextUtils.equals(mediaId, this.mediaId);
        if (mediaChanged) {
            this.mediaId = mediaId;
            pendingSeek = null;
        }
        // Same media already playing and not paused: nothing to do
        if (mediaChanged || player == null || !player.isPlaying() ||
                        getState() == PlaybackStateCompat.STATE_PAUSED) {

            // Cancels a previous load that is still resolving, so its result cannot start older
            // media.
            DisposeUtils.dispose(disposable);

            Single.fromCallable(
                    () -> resolveSource(item)
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<OptionalCompat<BaseItem>>() {
                        @Override
                        public void onSuccess(OptionalCompat<BaseItem> optionalItem) {
                            BaseItem loaded = item;
                            if (optionalItem.isPresent()) {
                                loaded = optionalItem.orElseNull();
                            }

                            // The start position is the stored position, or this item's pending
                            // seek if one exists, clamped at zero.
                            long posMs = loaded.getPositionOrZero();
                            if (pendingSeek != null) {
                                posMs = pendingSeek;
                            }
                            if (posMs < 0) {
                                posMs = 0;
                            }
                            long durSecs = loaded.getRuntimeOrZero();
                            final long dur = TimeUnit.SECONDS.toMillis(durSecs);
                            // Runtime is in seconds and positions are in milliseconds. A position
                            // within one second of the end restarts the item: a runtime of 600
                            // gives 600000 ms, and 599500 leaves 500, so playback starts at 0. A
                            // runtime of 0 skips the check.
                            if (dur > 0 && (dur - posMs) <= 1000) {
                                posMs = 0;
                            }

                            String url = loaded.getAudioUrl();
                            if (url != null) {
                                // Only spaces are escaped; other characters in the URL pass
                                // through unchanged.
                                url = url.replaceAll(" ", "%20");
                            }

                            Uri downloadedUri = null;
                            // Advertisements play the bundled asset file, whatever URL they carry.
                            if (loaded instanceof Advertisement) {
                                downloadedUri = Uri.parse("asset:///AUDIO-2021-12-06-22-04-08.mp3");
                            } else if (loaded.getDownloaded() != null) {
                                downloadedUri = DownloadUris.toUri(downloadManager, loaded.getDownloaded());
                            }
                            if (player == null) {
                                player = new MediaPlayerExo(
                                        context, listener
                                );
                            }
                            boolean fromFile = downloadedUri != null;
                            if (fromFile) {
                                // play reports whether the file source worked; on false the stream
                                // URL is tried instead.
                                fromFile = player.play(downloadedUri, null,
                                        posMs, playWhenReady, mediaChanged);
                            }
                            if (!fromFile) {
                                player.play(null, url, posMs, playWhenReady, mediaChanged);
                            }
                            // The lock is held while media is loaded and released in stop and
                            // pause.
                            if (!wifiLock.isHeld()) {
                                wifiLock.acquire();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed load only logs; the player is not touched and pendingSeek
                            // is kept.
                            RBLog.logError("AndroidPlayback", e);
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored so the next loadMedia call, or a stop, can cancel this load.
                            disposable = d;
                        }
                    });
        }
    }

    @Override
    public void seekTo(long l) {
        PlayerBase player = this.player;
        if (player != null) {
            player.seekTo(l);
        }
        // Stored even when there is no player, so a seek issued before a load finishes sets that
        // load's start position.
        pendingSeek = l;
    }

    /**
     * mediaId and pendingSeek survive a stop, so loading the same item again starts at the last
     * seek if one was made.
     */
    public void stop(boolean notify) {
        // A load still resolving would otherwise start the player after the stop.
        DisposeUtils.dispose(disposable);
        unregisterNoisyReceiver();
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
        PlayerBase player = this.player;
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void loadItem(BaseItem item) {
        // Loads without starting playback; prepare passes true instead.
        loadMedia(item, false);
    }

    @Override
    public void addCallback(PlaybackCallback callback) {
        this.listener = callback;
    }

    @Override
    public void prepare(BaseItem item) {
        loadMedia(item, true);
    }

    @Override
    public boolean isConnected() {
        // This implementation has no remote connection, so it reports connected.
        return true;
    }

    @Override
    public boolean isPlaying() {
        final PlayerBase player = this.player;
        return player != null && player.isPlaying();
    }
}
