package app.pribemex;

import android.app.Activity;

import app.util.IntentUtils;

/**
 * The About screen's outside links. Only the store page is named in the code; the others are
 * placeholders under the reserved .example domain.
 */
public class ExternalLinks {
  public static void openSubscribe(Activity activity) {
    IntentUtils.openUrl(activity, "https://riverbendstudy.example/subscribe");
  }

  public static void openTwitter(Activity activity) {
    IntentUtils.openUrl(activity, "https://riverbendstudy.example/twitter");
  }

  public static void openLinkedIn(Activity activity) {
    IntentUtils.openUrl(activity, "https://riverbendstudy.example/linkedin");
  }

  public static void openDonate(Activity activity) {
    IntentUtils.openUrl(activity, "https://riverbendstudy.example/donate");
  }

  public static void openReview(Activity activity) {
    IntentUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.riverbendstudy");
  }

  public static void openContact(Activity activity) {
    IntentUtils.openUrl(activity, "https://riverbendstudy.example/contact");
  }
}
