// Stand-in for Firebase Messaging's com.google.firebase.messaging.CommonNotificationBuilder (not
// served by any registry here): getOrCreateChannel makes sure a notification channel exists and
// returns its id.
package com.google.firebase.messaging;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

public final class CommonNotificationBuilder {

  static final String FALLBACK_CHANNEL_ID = "fcm_fallback_notification_channel";

  private CommonNotificationBuilder() {}

  /** An existing channel named by the message is used; otherwise the fallback channel is made. */
  public static String getOrCreateChannel(Context context, String msgChannelId, Bundle metadata) {
    NotificationManagerCompat manager = NotificationManagerCompat.from(context);
    if (!TextUtils.isEmpty(msgChannelId) && manager.getNotificationChannel(msgChannelId) != null)
      return msgChannelId;
    if (manager.getNotificationChannel(FALLBACK_CHANNEL_ID) == null)
      manager.createNotificationChannel(new NotificationChannelCompat.Builder(FALLBACK_CHANNEL_ID,
          NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Misc").build());
    return FALLBACK_CHANNEL_ID;
  }
}
