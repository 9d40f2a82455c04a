/*
 * Wraps an ExoPlayer as the app's PlayerBase, mapping its states to PlaybackStateCompat codes and
 * reporting state changes, duration, completion, errors and interruptions to a PlaybackCallback.
 * play either resumes a player that is already ready, or keeps or creates the player, loads a
 * local URI or an HTTP path, seeks and prepares it. While playback is set up this object listens
 * to the catalog's preferences, so a change to the speed key takes effect at once. The
 * playWhenReady field records what this class last asked for, and the listener compares it with
 * ExoPlayer's flag to tell an interruption from a pause requested here.
 */
package com.dradavan.app.streamer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;

import app.db.CatalogProvider;
import datasource.HttpDataSourceFactory;
import auto.browse.PlayerBase;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.rustybrick.util.RBLog;

public class MediaPlayerExo extends PlayerBase implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = "MediaPlayerExo";
    /**
     * May be null; every use checks it first.
     */
    private final PlaybackControl.PlaybackCallback callback;
    private final Context context;
    /**
     * Tracks whether this object is the catalog's preference listener, so register and unregister
     * stay paired.
     */
    private boolean registered;

    /**
     * Null before the first play and after a full release.
     */
    private ExoPlayer exoPlayer;
    private final ExoEventListener eventListener = new ExoEventListener();
    private final CatalogProvider catalog;
    /**
     * Lets getState report STATE_STOPPED after stop but STATE_NONE before any player existed.
     */
    private boolean released = false;
    /**
     * durationReported limits the duration report to once per loaded item and is reset by the
     * loading path of play.
     */
    private boolean playWhenReady, durationReported;

    public MediaPlayerExo(Context context, PlaybackControl.PlaybackCallback callback)
    {
        this.context = context;
        this.callback = callback;
        catalog = CatalogProvider.getInstance(context);
    }

    /**
     * A partial release clears the play request and the preference listener but keeps the player
     * for reuse by play; a full release also discards the player.
     */
    private void releasePlayer(boolean full)
    {
        playWhenReady = false;

        if (registered)
        {
            catalog.unregisterPreferenceListener(this);
            registered = false;
        }

        if (!full)
        {
            return;
        }

        if (exoPlayer != null)
        {
            try
            {
                exoPlayer.release();
                exoPlayer.removeListener(eventListener);
            }
            catch (Exception ex)
            {
                RBLog.logError(TAG, ex);
            }
            exoPlayer = null;
            released = true;
        }
    }

    private class ExoEventListener implements Player.Listener
    {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
        {
            switch (playbackState) {
                case Player.STATE_IDLE:
                case Player.STATE_BUFFERING:
                case Player.STATE_READY:
                    // ExoPlayer dropped playWhenReady while this class still wants playback. This
                    // is handed to onPlaybackInterrupted instead of being reported as a state change.
                    if (!playWhenReady && MediaPlayerExo.this.playWhenReady && callback != null)
                    {
                        callback.onPlaybackInterrupted();
                        return;
                    }

                    if (callback != null) {
                        callback.onStateChanged(getState());
                    }

                    // ExoPlayer knows the duration only once the item is ready, so it is read at
                    // the first READY after each load.
                    if (!durationReported && exoPlayer != null && playbackState == Player.STATE_READY)
                    {
                        long duration = exoPlayer.getDuration();
                        if (callback != null) {
                            callback.onDurationChanged(duration);
                        }

                        durationReported = true;
                    }
                    break;
                // The end of the item is reported only through onCompletion, not as a state
                // change.
                case Player.STATE_ENDED:
                    if (callback != null) {
                        callback.onCompletion();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(PlaybackException error)
        {
            // For a plain PlaybackException, or a type not listed, the message ends up as
            // "Unknown".
            ExoPlaybackException exParent = error instanceof ExoPlaybackException ? (ExoPlaybackException) error : null;
            String exMessage = null;
            if (exParent != null) {
                switch (exParent.type)
                {
                    case ExoPlaybackException.TYPE_SOURCE:
                        exMessage = exParent.getSourceException().getMessage();
                        break;
                    case ExoPlaybackException.TYPE_UNEXPECTED:
                        exMessage = exParent.getUnexpectedException().getMessage();
                        break;
                    case ExoPlaybackException.TYPE_RENDERER:
                        exMessage = exParent.getRendererException().getMessage();
                        break;
                }
            }
            if (exMessage == null) {
                exMessage = "Unknown";
            }

            if (callback != null) {
                callback.onError("ExoPlayer error " + exMessage);
            }
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
        {
            // After a seek the state is reported again; discontinuities with other reasons are
            // ignored.
            if (reason == Player.DISCONTINUITY_REASON_SEEK && callback != null) {
                callback.onStateChanged(getState());
            }
        }
    }

    private void applyPlaybackSpeed()
    {
        if (exoPlayer == null)
        {
            return;
        }

        float speed = catalog.getPlaybackSpeed();

        // Only the speed is set here; the pitch stays at ExoPlayer's default.
        PlaybackParameters pbParams = new PlaybackParameters(speed);
        exoPlayer.setPlaybackParameters(pbParams);
    }

    @Override
    public int getState()
    {
        if (exoPlayer == null)
        {
            return released ? PlaybackStateCompat.STATE_STOPPED : PlaybackStateCompat.STATE_NONE;
        }

        int state;
        // IDLE and ENDED both map to STATE_PAUSED; READY gives PLAYING or PAUSED from ExoPlayer's
        // own play-when-ready flag.
        switch (exoPlayer.getPlaybackState())
        {
            case Player.STATE_IDLE:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;

            case Player.STATE_BUFFERING:
                state = PlaybackStateCompat.STATE_BUFFERING;
                break;

            case Player.STATE_READY:
                return exoPlayer.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

            case Player.STATE_ENDED:
                state = PlaybackStateCompat.STATE_PAUSED;
                break;
            default:
                state = PlaybackStateCompat.STATE_NONE;
                break;
        }

        return state;
    }

    @Override
    public boolean isPlaying()
    {
        if (exoPlayer == null)
        {
            return false;
        }

        if (!exoPlayer.getPlayWhenReady())
        {
            return false;
        }

        int playbackState = exoPlayer.getPlaybackState();
        // Playing means play was requested and the player is BUFFERING or READY.
        return playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED;
    }

    @Override
    public void pause()
    {
        // Cleared before ExoPlayer is paused, so the listener sees both flags false and reports an
        // ordinary state change rather than an interruption.
        playWhenReady = false;

        if (exoPlayer != null)
        {
            exoPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean play(Uri uri, String path, long playbackPosition, boolean playWhenReady, boolean forceReset)
    {
        // Resume path: with a ready player and no forced reset the item is not reloaded, and uri,
        // path and playbackPosition are ignored.
        if (playWhenReady && exoPlayer != null && !forceReset && exoPlayer.getPlaybackState() == Player.STATE_READY)
        {
            try
            {
                // The listener is removed before being added again so it is registered only once.
                if (registered)
                {
                    catalog.unregisterPreferenceListener(this);
                    registered = false;
                }
            }
            catch (Exception ex)
            {
                RBLog.logError(TAG, ex);
            }

            applyPlaybackSpeed();
            catalog.registerPreferenceListener(this);
            registered = true;

            exoPlayer.setPlayWhenReady(true);
            return true;
        }

        // Keeps an existing player and only clears the play request and the preference listener
        // before reloading.
        releasePlayer(false);
        durationReported = false;

        if (exoPlayer == null)
        {
            exoPlayer = new ExoPlayer.Builder(context).build();
            exoPlayer.addListener(eventListener);
            final AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.CONTENT_TYPE_SPEECH).
                    setUsage(C.USAGE_MEDIA).
                    build();
            // The true argument lets ExoPlayer handle audio focus itself.
            exoPlayer.setAudioAttributes(audioAttributes, true);
        }

        ProgressiveMediaSource mediaSource;
        // A URI is loaded through DefaultDataSource; with no URI, the path is fetched over HTTP
        // through the app's own factory with ExoPlayer's default timeouts.
        if (uri != null) {
            mediaSource = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(context)).
                            createMediaSource(MediaItem.fromUri(uri));
        } else {
            HttpDataSourceFactory httpDataSourceFactory = new HttpDataSourceFactory(Util.getUserAgent(context, "LkwdDafAndroid"), null,
                    DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);

            mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory).
                    createMediaSource(MediaItem.fromUri(path));
        }

        // Resumes two seconds early, clamped at zero: 65000 ms becomes 63000 ms, 1500 ms becomes
        // 0.
        playbackPosition = Math.max(playbackPosition - 2000, 0);
        exoPlayer.seekTo(playbackPosition);
        // resetPosition false keeps the position set by the seek just before instead of starting
        // at zero.
        exoPlayer.setMediaSource(mediaSource, false);
        exoPlayer.prepare();
        exoPlayer.setPlayWhenReady(playWhenReady);

        // Recorded after the player is told, so the listener compares ExoPlayer's flag with this
        // request.
        this.playWhenReady = playWhenReady;
        applyPlaybackSpeed();

        catalog.registerPreferenceListener(this);
        registered = true;
        return true;
    }

    @Override
    public void seekTo(long pos)
    {
        if (exoPlayer != null)
        {
            exoPlayer.seekTo(pos);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if ("pbspeed".equals(key))
        {
            applyPlaybackSpeed();
        }
    }

    @Override
    public long getPosition()
    {
        // Returns -1 when there is no player.
        return exoPlayer != null ? exoPlayer.getCurrentPosition() : -1;
    }

    @Override
    public void stop()
    {
        // A full release, after which getState reports STATE_STOPPED.
        releasePlayer(true);
    }
}
