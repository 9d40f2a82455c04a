package com.dradavan.app.streamer;

import model.BaseItem;

/**
 * Player abstraction. Listeners added through addCallback receive play, pause, stop, error,
 * position and state events.
 */
public interface PlaybackControl {

    /**
     * Jumps back 20 seconds.
     */
    void rewind();

    /**
     * Tells whether resources are held.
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
        void onPlaybackInterrupted();

        void onCompletion();

        void onAudioBecomingNoisy();

        void onError(String error);

        void onDurationChanged(long duration);

        void onStateChanged(int playbackState);
    }

    /**
     * Pauses playback and lets go of the wifi lock and the noisy-audio receiver.
     */
    void pause();

    // Playback
    /**
     * Jumps forward 20 seconds.
     */
    void fastForward();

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
