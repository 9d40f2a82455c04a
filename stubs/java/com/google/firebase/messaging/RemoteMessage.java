// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage (not served by any
// registry here), built from a Bundle: its String entries are the data payload, and a Bundle under
// "notification" (keys title, body, tag, event_time as long, local_only) is the notification.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

  private final Map<String, String> data = new HashMap<>();
  private final Notification notification;

  public RemoteMessage(Bundle bundle) {
    for (String key : bundle.keySet())
      if (bundle.get(key) instanceof String)
        data.put(key, bundle.getString(key));
    Bundle n = bundle.getBundle("notification");
    notification = n == null ? null : new Notification(n);
  }

  public Map<String, String> getData() {
    return data;
  }

  public Notification getNotification() {
    return notification;
  }

  public static class Notification {

    private final Bundle bundle;

    Notification(Bundle bundle) {
      this.bundle = bundle;
    }

    public String getTitle() {
      return bundle.getString("title");
    }

    public String getBody() {
      return bundle.getString("body");
    }

    public String getTag() {
      return bundle.getString("tag");
    }

    public Long getEventTime() {
      return bundle.containsKey("event_time") ? bundle.getLong("event_time") : null;
    }

    public boolean getLocalOnly() {
      return bundle.getBoolean("local_only");
    }
  }
}
