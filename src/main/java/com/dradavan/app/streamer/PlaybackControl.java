package com.dradavan.app.streamer;

import model.BaseItem;

/**
 * Player abstraction. Listeners added through addCallback receive play, pause, stop, error,
 * position and state events.
 */
public interface PlaybackControl {

    // End Playback

    /**
     * Disconnect the playback control's resources.
     */
    void disconnect();

    /**
     * Tells whether resources are held, which disconnect() releases.
     */
    boolean isConnected();

    boolean isPlaying();

    long getPosition();

    int getState();

    /**
     * Callbacks receive the events named in PlaybackCallback.
     */
    void addCallback(PlaybackControl.PlaybackCallback playbackCallback);

    interface PlaybackCallback {
        void onPlay2();

        void onStop2();

        void onPause2();

        void onError2(String error);

        void onPositionChanged(long position);

        void onStateChanged(int playbackState);
    }

    /**
     * Whether or not we should start playing when ready.
     * @param playWhenReady True if we should start immediately.
     */
    void setPlayWhenReady(boolean playWhenReady);

    // Playback
    /**
     * Start playing.
     */
    void play();

    void seekTo(long pos);

    /**
     * Stop playing.  The player may still be available to play again.
     *
     * @param notifyListeners If true, {@link #addCallback} callbacks will be called.
     */
    void stop(boolean notifyListeners);

    void prepare(BaseItem item);

    void loadItem(BaseItem item);
}
