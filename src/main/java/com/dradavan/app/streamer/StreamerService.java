/*
 * Media browser service that owns the app's media session. PlaybackManager drives an
 * AndroidPlayback and reports back through the PlaybackListener methods here. Those methods copy
 * metadata and state onto the session, publish playback snapshots on MediaRxBus, and move the
 * service in and out of the foreground and the notification. The session is published to
 * MediaSessionHolder and LkwdApp on create and withdrawn on destroy. Browse and search requests go
 * to AndroidAutoBrowser, and CMD_NAME commands and media-button intents arrive through
 * onStartCommand.
 */
package com.dradavan.app.streamer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.os.BuildCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import auto.browse.AndroidAutoBrowser;
import app.db.DatabaseHelper;
import app.db.MediaSessionHolder;
import app.util.OptionalCompat;

import com.dradavan.app.LkwdApp;
import com.dradavan.app.activity.ActivityMain;

import java.util.List;

public class StreamerService extends MediaBrowserServiceCompat implements PlaybackManager.PlaybackListener {
    private MediaSessionCompat mediaSession;
    private PlaybackManager playbackManager;

    private MediaNotificationManager notificationManager;
    private AndroidAutoBrowser browserTree;

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        mediaSession.setMetadata(metadata);
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat newState) {
        mediaSession.setPlaybackState(newState);
        // The playing flag is read from the player at the moment of the change, so the snapshot
        // pairs the new state with the current flag.
        final boolean playing = playbackManager.getPlayer().isPlaying();
        MediaRxBus.snapshotSubject.onNext(
                OptionalCompat.ofNullable(
                        new MediaRxBus.PlaybackSnapshot(
                                newState, playing
                        )
                )
        );
    }

    @Override
    public void onStopRequested(boolean fromCommand) {
        mediaSession.setActive(false);
        // The notification is removed only when fromCommand is true. stopForeground receives
        // the same flag, so it also drops the notification only in that case.
        if (fromCommand) {
            notificationManager.stopNotification();
        }
        stopForeground(fromCommand);
        stopSelf();
    }

    @Override
    public void onPauseRequested(boolean fromCommand) {
        mediaSession.setActive(false);
        if (fromCommand) {
            notificationManager.stopNotification();
        }
        // Leaves the foreground but keeps the notification, and the service keeps running; only
        // onStopRequested calls stopSelf.
        stopForeground(false);
    }

    @Override
    public void onPlayStarted() {
        mediaSession.setActive(true);
        Context c = getApplicationContext();
        Intent i = new Intent(c, StreamerService.class);
        i.setAction("com.dradavan.app.ACTION_CMD");
        i.putExtra("CMD_NAME", "CMD_FG");
        try {
            // The service sends CMD_FG to itself, and onStartCommand handles it by refreshing the
            // notification. startService throws IllegalStateException when the app may not start
            // background services, and the foreground-start path is used instead.
            startService(i);
        }
        catch (IllegalStateException e) {
            ContextCompat.startForegroundService(this, i);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context c = getApplicationContext();
        DatabaseHelper db = DatabaseHelper.getInstance(this);
        AndroidPlayback playback = new AndroidPlayback(c);

        mediaSession = new MediaSessionCompat(c, "SampleApp");
        // The service is passed as the listener, so PlaybackManager's reports land in the methods
        // above.
        playbackManager = new PlaybackManager(c, db, this, playback);

        MediaSessionHolder.setSession(mediaSession);
        setSessionToken(mediaSession.getSessionToken());
        mediaSession.setCallback(playbackManager.getCallback());
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS|
                MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        // Both fields are assigned before this first state push, since onPlaybackStateChanged
        // dereferences each of them.
        playbackManager.updatePlaybackState(null);

        Context context = getApplicationContext();
        Intent sessionIntent = new Intent(context, ActivityMain.class);
        // A fixed request code with FLAG_UPDATE_CURRENT keeps a single pending intent for opening
        // the main screen from the session, updated if it already exists.
        PendingIntent sessionActivityPendingIntent = PendingIntent.getActivity(context, 99 /* request code */,
                sessionIntent, BuildCompat.isAtLeastS() ?
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE :
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mediaSession.setSessionActivity(sessionActivityPendingIntent);
        LkwdApp.from(this).setMediaSession(mediaSession);

        try {
            notificationManager = new MediaNotificationManager(this);
        } catch (RemoteException e) {
            // Service creation fails outright rather than running without a notification manager.
            throw new IllegalStateException("Could not create a MediaNotificationManager", e);
        }

        browserTree = new AndroidAutoBrowser();
    }

    @Override
    public void onDestroy() {
        // Playback stops before the session is released.
        playbackManager.stop(null, false, false);

        MediaSessionHolder.clearSession(mediaSession);
        mediaSession.release();
        LkwdApp.from(this).setMediaSession(null);

        browserTree.dispose();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service after killing it, with a null intent,
        // hence this check.
        if (intent != null) {
            String action = intent.getAction();
            String name = intent.getStringExtra("CMD_NAME");
            if ("com.dradavan.app.ACTION_CMD".equals(action)) {
                if ("CMD_PAUSE".equals(name)) {
                    playbackManager.pause(false);
                } else if ("CMD_PLAY".equals(name)) {
                    playbackManager.playCurrent();
                } else if ( "CMD_FG".equals(name) ) {
                    if (notificationManager != null) {
                        notificationManager.refreshNotification();
                    }
                }
            } else {
                // Any other action is handled as a media-button intent for the session.
                MediaButtonReceiver.handleIntent(mediaSession, intent);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the task away stops the started service, but LkwdApp's BIND_AUTO_CREATE binding
        // keeps it created while that binding lasts.
        stopSelf();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        return browserTree.onGetRoot(this, clientPackageName, clientUid, rootHints);
    }

    @Override
    public void onLoadChildren(@NonNull String parentMediaId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        browserTree.onLoadChildren(this, parentMediaId, result);
    }

    @Override
    public void onSearch(@NonNull String query, Bundle extras, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        browserTree.searchChildren(this, query, extras, result);
    }
}
