/*
 * Shared SimpleDateFormat instances for parsing and showing dates in fixed patterns, plus two
 * Calendar helpers. All formats use Locale.US, so month names, day names and digits stay the same
 * whatever the device language. The static blocks pin the utc formats and the eastern format to
 * their time zones. All other formats use the device's default time zone.
 */
package app.util;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
  public static final SimpleDateFormat utcDateTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  /**
   * Pattern Z writes the zone offset as a sign and four digits, so with UTC pinned the output ends
   * in +0000.
   */
  public static final SimpleDateFormat utcIso8601 = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
  static {
    utcDateTime.setTimeZone(TimeZone.getTimeZone("UTC"));
    utcIso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
  }
  
  public static final SimpleDateFormat easternDateTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  
  static {
    // A named zone is used instead of a fixed offset, so the output follows daylight saving time
    // changes.
    easternDateTime.setTimeZone(TimeZone.getTimeZone("America/New_York"));
  }
  
  
  public static final SimpleDateFormat localDateTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  public static final SimpleDateFormat localIsoDateTime = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
  public static final SimpleDateFormat isoDate = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US);
  public static final SimpleDateFormat time24 = new java.text.SimpleDateFormat("HH:mm:ss", Locale.US);

  // 2016-04-29T09:00:39-0700
  public static final SimpleDateFormat isoDateTimeZone = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);


  public static final SimpleDateFormat mediumDate = new java.text.SimpleDateFormat("MMM dd, yyyy", Locale.US);
  public static final SimpleDateFormat time12 = new java.text.SimpleDateFormat("h:mm a", Locale.US);
  /**
   * These display formats are not final, so other code can swap them for different patterns.
   */
  public static SimpleDateFormat longDate = new java.text.SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US);
  public static SimpleDateFormat shortDateTime = new java.text.SimpleDateFormat("MM/dd/yy, h:mm a", Locale.US);
  public static SimpleDateFormat shortDate = new java.text.SimpleDateFormat("MM/dd/yy", Locale.US);
  public static SimpleDateFormat time12Short = new java.text.SimpleDateFormat("h:mm a", Locale.US);
  public static SimpleDateFormat longDateTime = new java.text.SimpleDateFormat("EEEE, MMMM dd, yyyy - h:mm a", Locale.US);
  
  
  /**
   * Year, month and day are compared in the device's default time zone, so the same instant can be
   * the same day in one zone and not in another.
   */
  public static boolean isSameDay(@NonNull Date date) {
    Calendar today = Calendar.getInstance();
    Calendar forDate = Calendar.getInstance();
    forDate.setTime(date);

    return today.get(Calendar.MONTH) == forDate.get(Calendar.MONTH) &&
        today.get(Calendar.DAY_OF_MONTH) == forDate.get(Calendar.DAY_OF_MONTH) &&
        today.get(Calendar.YEAR) == forDate.get(Calendar.YEAR);
  }
  
  
  /**
   * This method takes a Calendar object and sets all the time related values to zero.
   */
  public static void clearTime(@NonNull Calendar cal) {
    // set hour, minute, second and millisecond value
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
  }
}
