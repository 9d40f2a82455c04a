/*
 * Feeds messages to LkwdMessagingService, reads back each posted notification and the intent its
 * tap would send, then starts ActivityMain with those intents. deliver builds the RemoteMessage
 * bundle, checks the notification's title and text, and returns the tap intent. The test then
 * checks that a message with a url starts an activity with that url as data. A message without one
 * opens a dialog with its title and body.
 */
package com.dradavan.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradavan.app.activity.ActivityMain;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * A delivered message posts a notification whose tap starts ActivityMain with the message;
 * ActivityMain opens its url, or else shows its title and text.
 */
@RunWith(RobolectricTestRunner.class)
public class LkwdMessagingServiceTest {

  private static Intent deliver(LkwdMessagingService service, String title, String body, String url) {
    Bundle notification = new Bundle();
    notification.putString("title", title);
    notification.putString("body", body);
    // The tag is the title, so the lookup below finds each notification by that tag and id 0, and
    // two messages with different titles do not replace each other.
    notification.putString("tag", title);
    Bundle message = new Bundle();
    message.putBundle("notification", notification);
    // The url is a top-level data entry, not part of the notification bundle; a null url leaves it
    // out.
    if (url != null)
      message.putString("url", url);
    service.onMessageReceived(new RemoteMessage(message));

    NotificationManager manager = service.getSystemService(NotificationManager.class);
    Notification posted = shadowOf(manager).getNotification(title, 0);
    assertEquals(title, posted.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(body, posted.extras.getString(Notification.EXTRA_TEXT));
    // The saved intent is the one the notification's PendingIntent would start on a tap.
    Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
    assertEquals(ActivityMain.class.getName(), tap.getComponent().getClassName());
    return tap;
  }

  @Test
  public void aMessagePostsANotificationThatOpensActivityMain() {
    LkwdMessagingService service = Robolectric.buildService(LkwdMessagingService.class).create().get();
    Intent withUrl = deliver(service, "New shiur", "Erchin 29 in depth is up", "http://127.0.0.1/shiur");
    // A second message at once, in the same millisecond: each tap carries its own message.
    Intent plain = deliver(service, "Siyum", "Join us tonight", null);
    assertEquals("http://127.0.0.1/shiur", withUrl.getStringExtra("url"));
    // setup runs the whole lifecycle, so ActivityMain handles the launch intent and starts an
    // activity with the url as its data.
    ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, withUrl).setup();
    assertEquals(Uri.parse("http://127.0.0.1/shiur"), shadowOf(main.get()).getNextStartedActivity().getData());

    // newIntent hands the plain message to the running activity; idling the looper lets the dialog
    // it posts appear.
    main.newIntent(plain);
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Siyum", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    assertEquals("Join us tonight", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
  }
}
