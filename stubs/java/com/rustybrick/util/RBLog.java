// Stand-in for the maker's logging helper com.rustybrick.util.RBLog (not served by any registry
// here): every form the app calls writes to android.util.Log.
package com.rustybrick.util;

import android.content.Context;
import android.util.Log;

public final class RBLog {

  private static String defaultTag = "RBLog";
  private static int minPriority = 0;
  private static boolean enabled = true;

  private RBLog() {}

  /** Set-up from the Application: default tag, lowest priority written, logging on or off. */
  public static void init(Context context, String tag, int minPriority, boolean enabled) {
    RBLog.defaultTag = tag;
    RBLog.minPriority = minPriority;
    RBLog.enabled = enabled;
  }

  private static void write(int priority, String tag, String msg, Throwable t) {
    if (!enabled || priority < minPriority)
      return;
    String trace = t == null ? null : Log.getStackTraceString(t);
    Log.println(priority, tag, msg == null ? String.valueOf(trace) : trace == null ? msg : msg + "\n" + trace);
  }

  public static void log(String msg) { write(Log.DEBUG, defaultTag, msg, null); }

  public static void log(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }

  public static void debug(String tag, String msg) { write(Log.DEBUG, tag, msg, null); }

  public static void debug(String tag, String msg, Throwable t) { write(Log.DEBUG, tag, msg, t); }

  public static void logError(String tag, Throwable t) { write(Log.ERROR, tag, null, t); }

  public static void logError(String tag, String msg, Throwable t) { write(Log.ERROR, tag, msg, t); }

  public static void error(String tag, Throwable t) { write(Log.ERROR, tag, null, t); }

  /** The flag asks for a crash report too; none is sent here (see CrashlyticsHelper). */
  public static void logError(String tag, Throwable t, boolean report) { write(Log.ERROR, tag, null, t); }

  public static void logError(String tag, String msg, Throwable t, boolean report) { write(Log.ERROR, tag, msg, t); }

  public static void logException(Throwable t) { write(Log.ERROR, defaultTag, null, t); }

  public static void report(Throwable t, boolean report) { write(Log.ERROR, defaultTag, null, t); }
}
