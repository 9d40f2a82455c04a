/*
 * Launches other apps through implicit intents: composing an email, sharing text via a chooser,
 * and opening a web address. Email and URL launches go through startActivityOrToast, which shows a
 * long toast when the launch throws. The toast text comes from string resource ids kept in static
 * fields and read through getters.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.rustybrick.rblibv2.R;

public class IntentUtils {
  private static int noAppUrlMessage = R.string.no_apps_url;
  private static int noAppCallMessage = R.string.no_apps_call;
  private static int noAppEmailMessage = R.string.no_apps_email;
  private static int noAppMapMessage = R.string.no_apps_map;
  private static int noAppSmsMessage = R.string.no_apps_sms;
  
  public static void sendEmail(Context context, String[] recipients, String subject, String bodyText) {
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("text/plain");
    if (recipients != null)
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
    
    if (subject != null)
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    if (bodyText != null)
      emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);

    // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that is not an activity.
    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivityOrToast(context, emailIntent, context.getResources().getString(IntentUtils.getNoAppEmailMessage()));
  }
  
  /**
   * Used for sharing text, e.g. to SMS.
   * */
  public static void shareText(Context context, String subject, String bodyText) {
    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
    sendIntent.setType("text/plain");

    if (subject != null) {
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      sendIntent.putExtra(Intent.EXTRA_TITLE, subject);
    }

    if (bodyText != null) {
      sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
      // The body goes under both the standard text extra and "sms_body", so a receiver that reads
      // either key gets it.
      sendIntent.putExtra("sms_body", bodyText); // SMS body
    }
    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    
    // The chooser is a separate intent, so it needs its own new-task flag.
    context.startActivity(Intent.createChooser(sendIntent, "Share Via:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }


  
  public static void openUrl(Context context, String url) {
    if (!url.startsWith("www.") && !url.startsWith("http")) {
      url = "www." + url;
    }

    if (!url.startsWith("http")) {
      url = "https://" + url;
    }

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));

    startActivityOrToast(context, intent, context.getResources().getString(IntentUtils.getNoAppUrlMessage()));
  }
  
  public static void startActivityOrToast(Context context, Intent intent, String message) {
    try {
      context.startActivity(intent);
    }
    catch(Exception e) {
      Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
      toast.show();
    }
  }
  
  
  public static int getNoAppEmailMessage() {
    return noAppEmailMessage;
  }

  public static int getNoAppUrlMessage() {
    return noAppUrlMessage;
  }
}
