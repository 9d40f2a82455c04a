/*
 * Records reading progress in a CatalogProvider: one on/off flag per media path, and one string
 * per tractate. In that string the first three chars hold a decimal count, and each later char is
 * a '0' or '1' flag for one daf, starting at daf 2. Writes go through setDafCompleted, which keeps
 * the flags and the count in step.
 */
package app.pribemex;

import app.db.CatalogProvider;

public class DafProgress {
  public static void toggleMediaProgress(CatalogProvider cp, String key) {
    boolean completed = !hasMediaProgress(cp, key);
    cp.putString("media_progress/" + key, completed ? "1" : "0");
  }

  /**
   * Returns the new state, so callers can update their display without reading it back.
   */
  public static boolean toggleDafCompleted(CatalogProvider cp, String tractateName, int daf) {
    boolean isCompleted = !isDafCompleted(cp, tractateName, daf);
    setDafCompleted(cp, tractateName, daf, isCompleted);
    return isCompleted;
  }

  /**
   * A trailing 'a' marks the three count digits as valid. Without it the count is rebuilt from the
   * flags, e.g. "0000110" gives 2.
   */
  private static int decodeDafCount(CharSequence compressed){
    int count=0;
    if(compressed.charAt(compressed.length()-1)=='a'){ //Count is stored in the first three digits
      count=Character.digit(compressed.charAt(2), 10);
      count+=Character.digit(compressed.charAt(1), 10)*10;
      count+=Character.digit(compressed.charAt(0), 10)*100;
    }else{ //No stored count, count the completed flags instead
      count=countCompletedPages(compressed);
    }
    return count;
  }

  private static int countCompletedPages(CharSequence uncompressed){
    int c = 0, l = uncompressed.length();
    for (int i=3; i<l; i++) {
      if (uncompressed.charAt(i)=='1') {
        c++;
      }
    }
    return c;
  }

  public static boolean isDafCompleted(CatalogProvider cp, String tractateName, int daf) {
    String key = tractateName+"13";
    // The flag for daf d sits at index d+1, so daf 2 is index 3, just past the count digits.
    int i = daf - 2 + 3;
    String v = cp.getString(key, null);
    if (v == null) return false;
    return v.charAt(i) == '1';
  }

  public static void setDafCompleted(CatalogProvider cp, String tractateName, int daf, boolean completed) {
    String key = tractateName+"13";
    int i = daf - 2 + 3;
    StringBuilder v;
    if (!cp.contains(key)) {
      // Clearing a daf that was never stored writes nothing. Otherwise a new string gets
      // pageCount+2 zeros plus the 'a' marker, e.g. 66 zeros for a 64-page tractate, whose last
      // daf is index 65.
      if (!completed) return;
      int len = PribeMex.getPageCount(tractateName)+3-1;
      v = new StringBuilder(len);
      for (int i2=0; i2<len; i2++) v.append('0');
      v.append('a');
    } else {
      String cv = cp.getString(key, null);
      // Returning when the flag already matches stops repeated calls from shifting the count.
      if ((cv.charAt(i) == '1') == completed) return;
      v = new StringBuilder(cv);
    }
    int dafCount=decodeDafCount(v);
    v.setCharAt(i, completed ? '1' : '0');
    if (completed) dafCount++; else dafCount--;
    encodeDafCount(v,dafCount); //Encode daf count into first three digits of array
    if (v.charAt(v.length()-1)!='a'){
      v.append('a');
    }
    cp.putString(key, v.toString());
  }
  /**
   * Splits the count into hundreds, tens and units, e.g. 123 becomes '1','2','3' in chars 0 to 2.
   */
  private static void encodeDafCount(StringBuilder compressed, int dafCount){
    int a=dafCount/100;
    dafCount=dafCount-a*100;
    int b=dafCount/10;
    dafCount=dafCount-b*10;
    compressed.setCharAt(0,Character.forDigit(a,10));
    compressed.setCharAt(1,Character.forDigit(b,10));
    compressed.setCharAt(2,Character.forDigit(dafCount,10));
  }

  public static boolean hasMediaProgress(CatalogProvider cp, String mediaPath) {
    return "1".equals(cp.getString("media_progress/" + mediaPath, "0"));
  }

}
