/*
 * Static lookup tables and arithmetic for tractates and daf labels such as "12a" or "12b". The
 * tractates array fixes the order that getCurrentDaf cycles through and getNextTractate steps
 * along. getPageCount, getLastDaf and getDisplayName map each array entry to its page count, last
 * label and shown name. The daf-stepping methods combine these to decide where a tractate ends.
 */
package app.pribemex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PribeMex {

  /**
   * Order matters: getCurrentDaf counts positions along this array and getNextTractate follows it,
   * wrapping at the end.
   */
  public static final String[] tractates = {"berachos", "shabbos", "eruvin", "pesachim", "shekalim", "yoma",
    "sukkah", "beitzah", "rosh_hashanah", "taanis", "megilah", "moed_katan", "chagigah", "yevamos",
    "kesubos", "nedarim", "nazir", "sotah", "gittin", "kidushin", "bava_kama", "bava_metzia", "bava_basra",
    "sanhedrin", "makkos", "shevuos", "avodah_zarah", "horayos", "zevachim", "menachos", "chulin", "bechoros",
    "erchin", "temurah", "kreisus", "meilah", "nidah"};

  /**
   * Builds format + "/" + encoded tractate + "/" + imagePath + "t.png". For example, ("x",
   * "bava_kama", "2a") gives "x/bava_kama/2at.png". UTF-8 is always supported, so the raw fallback
   * is not expected to run.
   */
  public static String buildImageUrl(String format, String tractateName, String imagePath) {
    StringBuilder sb = new StringBuilder(format);
    sb.append('/');
    try {
      sb.append(URLEncoder.encode(tractateName, "UTF-8"));
    } catch (UnsupportedEncodingException _x) {
      //Unlikely to ever happen
      sb.append(tractateName);
    }
    return sb.append('/').append(imagePath).append("t").append(".png").toString();
  }
  /**
   * For example, ("yoma", "5a") gives "4/yoma/5a".
   */
  public static String buildSimplePath(String tractateName,String dafName){
    return "4/"+tractateName+"/"+dafName;
  }
  /**
   * Only the calendar date of today is used. It is rebuilt as midnight in New York, so the answer
   * does not depend on the caller's time of day or zone.
   */
  public static String getCurrentDaf(Calendar today) {
    if (!(today instanceof GregorianCalendar)) throw new IllegalArgumentException();
    int day = today.get(GregorianCalendar.DAY_OF_MONTH);
    int month = today.get(GregorianCalendar.MONTH);
    int year = today.get(GregorianCalendar.YEAR);

    Calendar newYorkTime = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
    newYorkTime.set(GregorianCalendar.DAY_OF_MONTH, day);
    newYorkTime.set(GregorianCalendar.MONTH, month);
    newYorkTime.set(GregorianCalendar.YEAR, year);
    newYorkTime.set(GregorianCalendar.HOUR_OF_DAY, 0);
    newYorkTime.set(GregorianCalendar.MINUTE, 0);
    newYorkTime.set(GregorianCalendar.SECOND, 0);
    newYorkTime.set(GregorianCalendar.MILLISECOND, 0);
    long t = newYorkTime.getTimeInMillis();
    long a = 172800000000L;
    /* absolute value of time difference */
    long d = Math.abs(t - a);
    /* days */
    long c = TimeUnit.MILLISECONDS.toDays(d);
    // Whole days from the fixed instant a, wrapped into q in 1..2711, one value per daf of the
    // full cycle.
    int q = (int) ((c % 2711) + 1);

    // Each tractate covers pageCount-1 positions because its numbering starts at daf 2. q=1 gives
    // "berachos/2", q=63 gives "berachos/64", and q=64 lands in shabbos with s=63, giving
    // "shabbos/2".
    int f = 0;
    for (String tn : tractates) {
      int s = f;
      f += getPageCount(tn) - 1;
      if (q <= f) {
        return tn+'/'+Integer.toString(q - s + 1);
      }
    }
    // The page counts minus one sum to exactly 2711, so every q from the modulo returns inside the
    // loop.
    return null;
  }

  /**
   * Takes labels of the form number plus one trailing letter: "12a" advances to "12b" and "12b" to
   * "13a". Returns null past the tractate's end.
   */
  public static String getNextDaf(String tName, String daf) {
    boolean hasAmud = daf.endsWith("b");
    int dafNum = Integer.parseInt(daf.substring(0, daf.length()-1));
    if (hasAmud) {
      dafNum++;
      hasAmud = false;
    } else {
      hasAmud = true;
    }

    // For example, berachos ends at "64a", so the next step after "64a" is "64b", which is
    // rejected here.
    if (isDafOutOfRange(tName, dafNum, hasAmud))
      return null;

    return formatDaf(dafNum, hasAmud);
  }

  /**
   * Returns null for a name not in the array. The last tractate, "nidah", wraps to "berachos".
   */
  public static String getNextTractate(String tName) {
    int pos = -1;
    int last = tractates.length - 1;
    for (int i=0; i<=last; i++) {
      if (tractates[i].equals(tName)) {
        pos = i;
        break;
      }
    }
    if (pos > -1) {
      int i = pos == last ? 0 : pos + 1;
      return tractates[i];
    }

    return null;
  }

  /**
   * "12b" steps back to "12a" and "12a" to "11b". From "2a" the result would be daf 1, which this
   * method rejects.
   */
  public static String getPreviousDaf(String tName, String daf) {
    boolean hasAmud = daf.endsWith("b");
    int dafNum = Integer.parseInt(daf.substring(0, daf.length()-1));
    if (hasAmud) {
      hasAmud = false;
    } else {
      dafNum--;
      hasAmud = true;
    }

    // special check for first daf
    // can't use isDafOutOfRange because
    // first daf exists, but not requested number
    if (dafNum < 2)
      return null;

    return formatDaf(dafNum, hasAmud);
  }

  /**
   * The numeric part of getLastDaf equals getPageCount for every listed tractate. Only the final
   * daf needs its letter checked, because some tractates end on an 'a' side.
   */
  private static boolean isDafOutOfRange(String tName, int dafNum, boolean hasAmud) {
    int count = getPageCount(tName);
    if (dafNum > count) {
      return true;
    }

    if (dafNum == count) {
      String last = getLastDaf(tName);
      boolean lastHasAmud = last.endsWith("b");
      return hasAmud && !lastHasAmud;
    }

    return false;
  }

  /**
   * Side b is written as 'b' and any other side as 'a', e.g. (13, false) gives "13a".
   */
  private static String formatDaf(int dafNum, boolean hasAmud) {
    StringBuilder db = new StringBuilder();
    db.append(dafNum);
    if (hasAmud) {
      db.append('b');
    } else {
      db.append('a');
    }
    return db.toString();
  }

  /**
   * Returns null for an unknown name. The spellings shown to users differ from some keys, e.g.
   * "kesubos" becomes "Kesuvos".
   */
  public static String getDisplayName(String tName) {
    switch (tName) {
    case "berachos": return "Berachos";
    case "shabbos": return "Shabbos";
    case "eruvin": return "Eruvin";
    case "pesachim": return "Pesachim";
    case "shekalim": return "Shekalim";
    case "yoma": return "Yoma";
    case "sukkah": return "Succah";
    case "beitzah": return "Beitzah";
    case "rosh_hashanah": return "Rosh Hashanah";
    case "taanis": return "Taanis";
    case "megilah": return "Megilah";
    case "moed_katan": return "Moed Katan";
    case "chagigah": return "Chagigah";
    case "yevamos": return "Yevamos";
    case "kesubos": return "Kesuvos";
    case "nedarim": return "Nedarim";
    case "nazir": return "Nazir";
    case "sotah": return "Sotah";
    case "gittin": return "Gittin";
    case "kidushin": return "Kiddushin";
    case "bava_kama": return "Bava Kamma";
    case "bava_metzia": return "Bava Metzia";
    case "bava_basra": return "Bava Basra";
    case "sanhedrin": return "Sanhedrin";
    case "makkos": return "Makos";
    case "shevuos": return "Shevuos";
    case "avodah_zarah": return "Avodah Zorah";
    case "horayos": return "Horayos";
    case "zevachim": return "Zevachim";
    case "menachos": return "Menachos";
    case "chulin": return "Chulin";
    case "bechoros": return "Bechoros";
    case "erchin": return "Erchin";
    case "temurah": return "Temura";
    case "kreisus": return "Krisus";
    case "meilah": return "Meilah";
    case "nidah": return "Niddah";
    }
    return null;

  }
  /**
   * A null or unknown name gives 0. Counts match the numeric part of getLastDaf and, in
   * DafProgress, set the size of the stored flag string.
   */
  public static int getPageCount(String tName) {
    if (tName == null) return 0;
    switch (tName) {
    case "berachos": return 64;
    case "shabbos": return 157;
    case "eruvin": return 105;
    case "pesachim": return 121;
    case "shekalim": return 22;
    case "yoma": return 88;
    case "sukkah": return 56;
    case "beitzah": return 40;
    case "rosh_hashanah": return 35;
    case "taanis": return 31;
    case "megilah": return 32;
    case "moed_katan": return 29;
    case "chagigah": return 27;
    case "yevamos": return 122;
    case "kesubos": return 112;
    case "nedarim": return 91;
    case "nazir": return 66;
    case "sotah": return 49;
    case "gittin": return 90;
    case "kidushin": return 82;
    case "bava_kama": return 119;
    case "bava_metzia": return 119;
    case "bava_basra": return 176;
    case "sanhedrin": return 113;
    case "makkos": return 24;
    case "shevuos": return 49;
    case "avodah_zarah": return 76;
    case "horayos": return 14;
    case "zevachim": return 120;
    case "menachos": return 110;
    case "chulin": return 142;
    case "bechoros": return 61;
    case "erchin": return 34;
    case "temurah": return 34;
    case "kreisus": return 28;
    case "meilah": return 37;
    case "nidah": return 73;
    }
    return 0;
  }

  /**
   * Returns null for an unknown name. A null argument throws, since a String switch dereferences
   * its value.
   */
  public static String getLastDaf(String tractateName) {
    switch (tractateName) {
    case "berachos": return "64a";
    case "shabbos": return "157b";
    case "eruvin": return "105a";
    case "pesachim": return "121b";
    case "shekalim": return "22b";
    case "yoma": return "88a";
    case "sukkah": return "56b";
    case "beitzah": return "40b";
    case "rosh_hashanah": return "35a";
    case "taanis": return "31a";
    case "megilah": return "32a";
    case "moed_katan": return "29a";
    case "chagigah": return "27a";
    case "yevamos": return "122b";
    case "kesubos": return "112b";
    case "nedarim": return "91b";
    case "nazir": return "66b";
    case "sotah": return "49b";
    case "gittin": return "90b";
    case "kidushin": return "82b";
    case "bava_kama": return "119b";
    case "bava_metzia": return "119a";
    case "bava_basra": return "176b";
    case "sanhedrin": return "113b";
    case "makkos": return "24b";
    case "shevuos": return "49b";
    case "avodah_zarah": return "76b";
    case "horayos": return "14a";
    case "zevachim": return "120b";
    case "menachos": return "110a";
    case "chulin": return "142a";
    case "bechoros": return "61a";
    case "erchin": return "34a";
    case "temurah": return "34a";
    case "kreisus": return "28b";
    case "meilah": return "37b";
    case "nidah": return "73a";
    }
    return null;
  }
}
