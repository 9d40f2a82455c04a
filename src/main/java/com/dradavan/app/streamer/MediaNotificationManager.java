/*
 * Keeps a media-style notification in step with the streaming service's media session and turns
 * taps on its buttons back into transport-control calls. A MediaControllerCompat bound to the
 * service's session token feeds metadata and playback-state changes into shared fields, which
 * buildNotification reads to pick the title, text, buttons and whether the notification is
 * ongoing. startNotification registers both the controller callback and this receiver, but
 * promotes the service to the foreground only when playback is playing or the call is forced;
 * stopNotification undoes all of that. Button taps arrive as broadcasts limited to this package
 * (Play goes to the service directly), and onReceive maps each action to the controller's
 * TransportControls.
 */
package com.dradavan.app.streamer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.BuildCompat;

import com.android.cts.lakewooddafyomi.R;
import com.dradavan.app.activity.ActivityMain;
import com.rustybrick.util.RBLog;

import app.util.OptionalCompat;

/**
 * Listens to the contoller to update the notification
 * and will handle any requested intents by translating it to
 * callbacks in the Media Session callbacks
 */
public class MediaNotificationManager extends BroadcastReceiver {
    private static final String TAG = "MediaNotificationManager";

    /**
     * Supplies the session token, registers this receiver and owns the foreground state that this
     * class switches on and off.
     */
    private final StreamerService service;
    /**
     * The token the current controller was built from; registerMediaController compares it with
     * the service's token to detect a new session.
     */
    private MediaSessionCompat.Token mediaSessionToken;
    private MediaControllerCompat mediaController;
    /**
     * channelCreated lets the channel check run once per instance; isForeground becomes true only
     * after startForeground and decides whether metadata and most state changes repost the
     * notification.
     */
    private boolean channelCreated, isForeground;

    private final NotificationManagerCompat notificationManager;
    /**
     * Replaced together with the controller, so button broadcasts always go to the session the
     * controller is bound to.
     */
    private MediaControllerCompat.TransportControls transportControls;

    /**
     * Last state and metadata seen, read by buildNotification, addActions and setOngoingState;
     * both stay null until a callback or startNotification fills them.
     */
    private PlaybackStateCompat playbackState;
    private MediaMetadataCompat metadata;
    private final PendingIntent pauseIntent, stopIntent, playIntent, rewindIntent, nextIntent, prevIntent;
    /**
     * notify, startForeground and cancel all use this one id, so each post replaces the single
     * notification.
     */
    private final static int NOTIF_ID = 412;
    private final static String CHANNEL_ID = "com.dradavan.app.DAF_CHANNEL_ID";
    /**
     * These action strings must match both the broadcast PendingIntents built in the constructor
     * and the IntentFilter in startNotification.
     */
    private static final String ACTION_PAUSE = "com.dradavan.app.pause";
    private static final String ACTION_PLAY = "com.dradavan.app.play";
    private static final String ACTION_REWIND = "com.dradavan.app.back15";
    private static final String ACTION_STOP = "com.dradavan.app.stop";
    private static final String ACTION_NEXT = "com.dradavan.app.next";
    private static final String ACTION_PREV = "com.dradavan.app.prev";

    private final MediaControllerCompat.Callback mediaControllerCallback =
            new MediaControllerCompat.Callback() {

                @Override
                public void onMetadataChanged(MediaMetadataCompat newMetadata) {
                    // Stored even in the background, so the next notification built by the state
                    // callback or refreshNotification shows the new title.
                    metadata = newMetadata;
                    if (!isForeground) {
                        return;
                    }
                    Notification notification = buildNotification();
                    try {
                        notificationManager.notify(NOTIF_ID, notification);
                    } catch (Exception ex) {
                        RBLog.logError(TAG, ex);
                    }
                }

                // The state code of the last posted notification; a report with the same code is
                // dropped without rebuilding.
                private Integer lastState;

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    playbackState = state;
                    if (lastState != null && state.getState() == lastState) {
                        return;
                    }
                    // Outside the foreground only a paused state posts, through notify rather than
                    // startForeground, so the paused notification with Play and Stop still
                    // appears.
                    if (!isForeground && state.getState() != PlaybackStateCompat.STATE_PAUSED) {
                        return;
                    }
                    // Updated only when a notification is actually posted, so a state skipped in
                    // the background is not treated as already shown.
                    lastState = state.getState();
                    Notification notification = buildNotification();
                    try {
                        notificationManager.notify(NOTIF_ID, notification);
                    } catch (Exception ex) {
                        RBLog.logError(TAG, ex);
                    }
                }

                @Override
                public void onSessionDestroyed() {
                    super.onSessionDestroyed();
                    try {
                        // Re-reads the service's token; if the session was replaced, the callback
                        // moves to a controller for the new session.
                        registerMediaController();
                    } catch (RemoteException ex) {
                        RBLog.logError(TAG, ex);
                    }
                }
            };

    public MediaNotificationManager(@NonNull StreamerService service) throws RemoteException {
        this.service = service;
        // Runs while isForeground is still false, so the controller is created but the callback is
        // not registered until startNotification.
        registerMediaController();
        notificationManager = NotificationManagerCompat.from(service);
        String packageName = service.getPackageName();

        // Both branches include FLAG_UPDATE_CURRENT; on Android 12 and later the intents are
        // mutable, earlier they are immutable.
        int flags = BuildCompat.isAtLeastS() ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Intent notificationIntent = new Intent(ACTION_PAUSE);
        notificationIntent.setPackage(packageName);
        // Every PendingIntent here uses request code 100; they stay distinct because their
        // actions, or for Play the target service, differ.
        pauseIntent = PendingIntent.getBroadcast(service, 100, notificationIntent, flags);

        // Play is a start command for the service rather than a broadcast, so it reaches the
        // service even when this receiver is unregistered.
        notificationIntent = new Intent(service, StreamerService.class).setAction("com.dradavan.app.ACTION_CMD")
                .putExtra("CMD_NAME", "CMD_PLAY");
        playIntent = PendingIntent.getService(service, 100, notificationIntent, flags);

        notificationIntent = new Intent(ACTION_REWIND);
        notificationIntent.setPackage(packageName);
        rewindIntent = PendingIntent.getBroadcast(service, 100, notificationIntent, flags);

        notificationIntent = new Intent(ACTION_STOP);
        notificationIntent.setPackage(packageName);
        stopIntent = PendingIntent.getBroadcast(service, 100, notificationIntent, flags);

        notificationIntent = new Intent(ACTION_NEXT);
        notificationIntent.setPackage(packageName);
        nextIntent = PendingIntent.getBroadcast(service, 100, notificationIntent, flags);

        notificationIntent = new Intent(ACTION_PREV);
        notificationIntent.setPackage(packageName);
        prevIntent = PendingIntent.getBroadcast(service, 100, notificationIntent, flags);
        // Clears any notification this app is showing before this instance posts its own.
        notificationManager.cancelAll();
    }

    /**
     * Adds four buttons in the order Prev, rewind-or-stop, play-or-pause, Next, and attaches a
     * MediaStyle tied to the current session token.
     */
    private int addActions(NotificationCompat.Builder builder) {
        final int icon;
        final PendingIntent intent;
        final String label;
        // With no playback state yet, the notification offers Play.
        boolean isPlaying = playbackState != null && isPlayingState(playbackState.getState());

        // Example: STATE_PLAYING gives Prev, rewind, Pause, Next; STATE_PAUSED gives Prev, Stop,
        // Play, Next.
        if (isPlaying) {
            icon = R.drawable.ic_round_pause_24;
            label = "Pause";
            intent = pauseIntent;
        } else {
            icon = R.drawable.ic_round_play_arrow_24;
            label = "Play";
            intent = playIntent;
        }

        builder.addAction(new NotificationCompat.Action(R.drawable.ic_round_chevron_left_24,
                "Prev", prevIntent));

        if (isPlaying) {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_round_replay_24,
                            "<< 20", rewindIntent));
        } else {
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_round_close_24,
                    "Stop", stopIntent));
        }

        builder.addAction(new NotificationCompat.Action(icon, label, intent));
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_round_chevron_right_24,
                "Next", nextIntent));

        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(mediaSessionToken)
                .setShowCancelButton(false);

        // Indexes 1 and 2 keep the middle pair, rewind-or-stop and play-or-pause, in the collapsed
        // view.
        style.setShowActionsInCompactView(1, 2);
        builder.setStyle(style);
        return 0;
    }

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(service, ActivityMain.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing main activity instead of stacking a
        // new one.
        openUI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = BuildCompat.isAtLeastS() ?
                (PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) :
                (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return PendingIntent.getActivity(service, 100, openUI, flags);
    }

    @NonNull
    private Notification buildNotification() {
        // Without metadata the notification falls back to a fixed title and the text "Loading".
        MediaDescriptionCompat description = metadata == null ? null : metadata.getDescription();
        // On API 26 and later a notification must name an existing channel, so the channel is made
        // before the builder uses CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(service, CHANNEL_ID);
        addActions(builder);

        // Swiping the notification away fires the stop broadcast; setOnlyAlertOnce keeps repeated
        // posts under the same id from alerting again.
        builder.setDeleteIntent(stopIntent)
                .setShowWhen(false)
                .setUsesChronometer(false)
                .setSmallIcon(R.drawable.ic_stat_ldy_logo_blue_white_back_1)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setContentIntent(createContentIntent())
                .setContentTitle(description == null ? "Daf Yomi" : description.getTitle())
                .setContentText(description == null ? "Loading" : description.getSubtitle());

        // Ongoing only while playing, so a paused notification can be swiped away, which triggers
        // the delete intent.
        setOngoingState(builder);
        return builder.build();
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        if (channelCreated) {
            return;
        }

        // An existing channel is left untouched, keeping whatever settings it already has.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ID, "Lakewood_Player", NotificationManagerCompat.IMPORTANCE_LOW);
            notificationChannel.setDescription("The audio player for the Lakewood Daf Yomi app");
           notificationManager.createNotificationChannel(notificationChannel);
        }

        channelCreated = true;
    }

    /**
     * STATE_PLAYING counts as playing; BUFFERING and CONNECTING count as playing unless the latest
     * MediaRxBus snapshot says playWhenReady is false; every other state does not. Example:
     * BUFFERING with a snapshot holding playWhenReady false returns false.
     */
    public static boolean isPlayingState(int state) {
        boolean isPlaying = state == PlaybackStateCompat.STATE_PLAYING;
        if (state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
            // While buffering or connecting, follow the last known play-when-ready flag if there is one
            isPlaying = true;
            OptionalCompat<MediaRxBus.PlaybackSnapshot> snapshot = MediaRxBus.snapshotSubject.getValue();
            if (snapshot != null && snapshot.isPresent()) {
               isPlaying = snapshot.get().playWhenReady;
            }
        }
        return isPlaying;
    }

    /**
     * Rebinds only when the service's token differs from the stored one; an unchanged token keeps
     * the existing controller and callback.
     */
    private void registerMediaController() throws RemoteException {
        MediaSessionCompat.Token sessionToken = service.getSessionToken();

        // Covers a first token arriving and a token that changed, including a change to null,
        // where the old callback is removed but no new controller is made.
        if ((mediaSessionToken == null && sessionToken != null) ||
                (mediaSessionToken != null && !mediaSessionToken.equals(sessionToken))) {
            if (mediaController != null) {
                mediaController.unregisterCallback(mediaControllerCallback);
            }
            mediaSessionToken = sessionToken;
            if (mediaSessionToken != null) {
                mediaController = new MediaControllerCompat(service, mediaSessionToken);
                transportControls = mediaController.getTransportControls();
                // Outside the foreground the callback is left for startNotification to register.
                if (isForeground) {
                    mediaController.registerCallback(mediaControllerCallback);
                }
            }
        }
    }

    /**
     * Without force, a call while in the foreground does nothing; otherwise it reads fresh
     * metadata and state from the controller before building.
     */
    public void startNotification(boolean force) {
        if (isForeground && !force) {
            return;
        }

        metadata = mediaController.getMetadata();
        playbackState = mediaController.getPlaybackState();
        Notification notification = buildNotification();
        // Reached in the foreground only with force; the old registrations are removed first so
        // the callback and receiver are not registered twice.
        if (isForeground) {
            try {
                mediaController.unregisterCallback(mediaControllerCallback);
            } catch (Exception ex) {
                RBLog.logError(TAG, ex);
            }
            try {
                service.unregisterReceiver(this);
            } catch (Exception ex) {
                RBLog.logError(TAG, ex);
            }
        }
        mediaController.registerCallback(mediaControllerCallback);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_REWIND);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PREV);

        // From API 33 a runtime receiver must say whether other apps may reach it (required on 34+).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(this, filter);
        }
        // When not forced and not playing, the callback and receiver stay registered but nothing
        // is posted and the service stays in the background.
        if (!force && (playbackState == null || !isPlayingState(playbackState.getState()))) {
            return;
        }

        // startForeground both posts the notification under NOTIF_ID and promotes the service.
        service.startForeground(NOTIF_ID, notification);
        isForeground = true;
    }

    public void stopNotification() {
        // startNotification registers the callback even when it leaves the service in the
        // background, so it is removed either way.
        isForeground = false;
        mediaController.unregisterCallback(mediaControllerCallback);

        try {
            // unregisterReceiver throws IllegalArgumentException when this receiver is not
            // registered; that case is ignored so stopForeground still runs.
            notificationManager.cancel(NOTIF_ID);
            service.unregisterReceiver(this);
        } catch (IllegalArgumentException ignored) {
        }
        // Passing true also removes the notification.
        service.stopForeground(true);
    }

    /**
     * In the foreground the notification is rebuilt from the stored fields; otherwise
     * startNotification(true) reloads them from the controller and forces the foreground.
     */
    public void refreshNotification() {
        if (isForeground) {
           final Notification notification = buildNotification();
           service.startForeground(NOTIF_ID, notification);
           this.isForeground = true;
        } else {
           startNotification(true);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case ACTION_PAUSE:
                transportControls.pause();
                break;
            case ACTION_PLAY:
                transportControls.play();
                break;
            case ACTION_REWIND:
                // The rewind step is decided by the session callback that receives this call.
                transportControls.rewind();
                break;
            case ACTION_STOP:
                transportControls.stop();
                break;
            case ACTION_NEXT:
                // Queue skips are sent as custom actions named by PlaybackManager's constants.
                transportControls.sendCustomAction(PlaybackManager.CMD_SKIP_TO_NEXT_IN_QUEUE, null);
                break;
            case ACTION_PREV:
                transportControls.sendCustomAction(PlaybackManager.CMD_SKIP_TO_PREV_IN_QUEUE, null);
                break;
        }
    }

    /**
     * Uses the same playing test as addActions, so the Pause button and the ongoing flag always
     * agree.
     */
    private void setOngoingState(NotificationCompat.Builder builder) {
        boolean isPlaying = playbackState != null && isPlayingState(playbackState.getState());
        builder.setOngoing(isPlaying);
    }
}
