/*
 * Turns each incoming Firebase message that carries a notification payload into a local
 * notification; data-only messages post nothing. Title and body come from the payload. A tap opens
 * the app's launch activity with the title, the text and an optional data "url" as extras. The
 * notification is posted under the payload's tag, or under a generated one, always with id 0.
 */
package com.dradavan.app;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.os.BuildCompat;

import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class LkwdMessagingService extends FirebaseMessagingService {
    /** The request code of the last message's PendingIntent. */
    private static int lastRequestCode;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Bundle extras = new Bundle();
        String channelId = CommonNotificationBuilder.getOrCreateChannel(getApplicationContext(), "", extras);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            String title = notification.getTitle();
            if (!TextUtils.isEmpty(title)) {
                notificationBuilder.setContentTitle(title);
            }
            String body = notification.getBody();
            if (!TextUtils.isEmpty(body)) {
                notificationBuilder.setContentText(body);
                // Big-text style lets a long body expand past the single collapsed line.
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));
            }
            notificationBuilder.setSmallIcon(com.android.cts.lakewooddafyomi.R.drawable.ic_stat_ldy_logo_blue_white_back_1);
            PackageManager packageManager = getPackageManager();
            String packageName = getPackageName();
            // This is null when the package has no launcher activity; the notification is then
            // posted without a tap action.
            Intent remoteIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (remoteIntent != null) {
                // If an activity from this intent is already running, it is brought to the front
                // instead of being started again.
                remoteIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The title extra is the payload's raw title, even when it is empty and was left
                // off the notification.
                remoteIntent.putExtra("title", notification.getTitle());
                remoteIntent.putExtra("text", body);
                if (data != null && data.containsKey("url")) {
                    remoteIntent.putExtra("url", data.get("url"));
                }
                // Each message gets its own request code: with one shared code, a later tap would
                // reuse the first PendingIntent and open with the first message's extras. Uptime
                // keeps codes apart from an earlier process's, and two messages in one millisecond
                // still get two codes.
                lastRequestCode = Math.max((int) SystemClock.uptimeMillis(), lastRequestCode + 1);
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        lastRequestCode
                        , remoteIntent, BuildCompat.isAtLeastS() ? PendingIntent.FLAG_MUTABLE :
                                PendingIntent.FLAG_IMMUTABLE);
                notificationBuilder.setContentIntent(pendingIntent);
            }
            notificationBuilder.setAutoCancel(true);
            Long when = notification.getEventTime();
            // With no event time, setShowWhen and setWhen are skipped and the builder's defaults
            // apply.
            if (when != null) {
                notificationBuilder.setShowWhen(true);
                notificationBuilder.setWhen(when);
            }
            notificationBuilder.setLocalOnly(notification.getLocalOnly());
            String tag = notification.getTag();
            // A message without its own tag gets one built from the current uptime, e.g.
            // "FCM-Notification:84213", so it shows beside earlier notifications. A message whose
            // tag matches an earlier one replaces that notification, since the id is always 0.
            if (TextUtils.isEmpty(tag)) {
                long uptime = SystemClock.uptimeMillis();
                tag = new StringBuilder(37)
                        .append("FCM-Notification:")
                        .append(uptime)
                        .toString();
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify(tag, 0, notificationBuilder.build());
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
    }
}
