// Stand-in for the maker's crash-reporting helper com.rustybrick.util.CrashlyticsHelper (not
// served by any registry here): crash reporting is off, calls are only logged.
package com.rustybrick.util;

import android.util.Log;

public final class CrashlyticsHelper {

  private static final String TAG = "CrashlyticsHelper";

  private CrashlyticsHelper() {}

  public static boolean isEnabled() {
    return false;
  }

  public static void setCustomKey(String key, String value) {
    Log.d(TAG, key + "=" + value);
  }

  public static void logScreen(String pageName, String screenName, boolean pageId, CharSequence title) {
    Log.d(TAG, "screen " + pageName + " " + screenName + " " + pageId + " " + title);
  }
}
