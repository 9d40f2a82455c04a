/*
 * Static helpers used across the app: null-tolerant equality and ordering, loose boolean parsing,
 * reading bundled asset text, bounds-checked list and array access, dp-to-pixel conversion, list
 * partitioning, string joining and a connectivity check. The methods are independent of each
 * other. The only chains are wrappers that forward to a fuller variant with a default argument,
 * such as equalsNullSafe calling equalsOrDefault and toBoolean calling isTruthyString.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.rustybrick.util.RBLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Common utility functions
 */
public class CommonUtils {
  
  public static boolean equalsNullSafe(Object obj1, Object obj2) {
    return equalsOrDefault(obj1, obj2, false);
  }
  
  /**
   * def decides only the case where both are null. equalsNullSafe passes false, so there two nulls
   * count as unequal.
   */
  public static boolean equalsOrDefault(Object obj1, Object obj2, boolean def) {
    if (obj1 == null && obj2 == null) { // both null?  
      return def;
    }
    
    // if only one is null
    if (obj1 == null || obj2 == null) {
      return false;
    }
    
    // neither was null
    return obj1.equals(obj2);
  }
  
  /**
   * Null safe comparator that treats null as less than any non-null value
   * @see java.util.Comparator#compare(Object, Object)
   */
  public static <T extends Comparable<T>> int compareNullable(@Nullable T o1, @Nullable T o2) {
    if (o1 == null && o2 == null) {
      return 0;
    }
    else if (o1 == null) {
      // A null first argument sorts before any non-null value, so sorting with this puts nulls
      // first.
      return -1;
    }
    else if (o2 == null) {
      return 1;
    }
    return o1.compareTo(o2);
  }
  
  public static boolean isTruthyString(String value) {
    if (value == null) {
      return false;
    }
    
    // Matching ignores case, so "YES", "True" and "y" are truthy. Anything else is false,
    // including "0" and " yes" with a leading space, since nothing is trimmed.
    return (value.equalsIgnoreCase("Y") ||
        value.equalsIgnoreCase("1") ||
        value.equalsIgnoreCase("true") ||
        value.equalsIgnoreCase("yes"));
  }
  
  public static boolean toBoolean(Object obj) {
    if (obj == null) {
      return false;
    }
    
    if (obj instanceof Boolean) {
      return (Boolean)obj;
    }
    else if (obj instanceof Integer) {
      // Only the Integer 1 is true. 0, 2 and negative values are false, and other numeric types
      // such as Long fall through to the final false branch.
      return (Integer)obj == 1;
    }
    else if (obj instanceof String) {
      return isTruthyString((String)obj);
    }
    else {
      return false;
    }
  }
  
  public static String readAssetStringWithNewlines(Context context, String assetFileName) {
    return readAssetString(context, assetFileName, true);
  }
  
  
  /**
   * readLine strips the original line endings. With keepNewlines, each line, the last one
   * included, gets a single "\n" appended. Any failure, such as a missing asset, is logged and
   * returns null rather than a partial string, because returnVal is set only after the loop
   * finishes.
   */
  public static String readAssetString(Context context, String assetFileName, boolean keepNewlines) {
    String returnVal = null;
    
    InputStreamReader inputReader = null;
    BufferedReader bufReader = null;
    try {
      inputReader = new InputStreamReader(context.getResources().getAssets().open(assetFileName) );
      bufReader = new BufferedReader(inputReader);
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = bufReader.readLine()) != null) {
        sb.append(line);
        if (keepNewlines) {
          sb.append("\n");
        }
      }
      returnVal = sb.toString();
      
    } catch (Exception e) {
      RBLog.debug("Util", "stringFromAsset Exception", e);
    }
    finally {
      IoUtils.closeQuietly(inputReader);
      IoUtils.closeQuietly(bufReader);
    }
    return returnVal;
  }
  
  public static int sizeOf(@Nullable Collection list) {
    return list == null ? 0 : list.size();
  }
  
  public static int lengthOf(@Nullable Object[] array) {
    return array == null ? 0 : array.length;
  }
  
  @Nullable
  public static <T extends Object> T getListItem(@Nullable List<T> list, @Nullable Integer index) {
    return getListItemOrDefault(list, index, null);
  }
  
  @Nullable
  public static <T extends Object> T getListItemOrDefault(@Nullable List<T> list, @Nullable Integer index,
                                                          @Nullable T defaultValue) {
    // A null list, a null index, a negative index or an index past the end all give defaultValue.
    // For a list of size 3, index 2 returns the last item and index 3 returns the default.
    return (list != null && index != null && index >= 0 && index < list.size() ) ? list.get(index) : defaultValue;
  }
  
  @Nullable
  public static <T extends Object> T getArrayItem(@Nullable T[] array, @Nullable Integer index) {
    return getArrayItemOrDefault(array, index, null);
  }
  
  @Nullable
  public static <T extends Object> T getArrayItemOrDefault(@Nullable T[] array,
                                                           @Nullable Integer index, @Nullable T defaultValue) {
    return (array != null && index != null && index >= 0 && index < array.length) ? array[index] : defaultValue;
  }
  
  public static int dpToPx(float dp, Context context) {
    // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density 1.5
    // gives 4.5 + 0.5, which becomes 5.
    return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5);
  }
  
  /**
   * A helper to convert a list into smaller sub-lists
   * @param bigList List to partition
   * @param partitionSize Size of each partition
   * @param <T> Type of List
   * @return List of lists
   */
  @NonNull
  public static <T> ArrayList<ArrayList<T>> partition(@NonNull ArrayList<T> bigList, int partitionSize) {
    ArrayList<ArrayList<T>> partitions = new ArrayList<>();
    int bigSize = bigList.size();
    
    // Each step copies a slice of at most partitionSize items, and Math.min trims the last slice.
    // For example, 7 items with size 3 give slices of 3, 3 and 1. Copying into a new ArrayList
    // detaches each slice from bigList.
    for (int i = 0; i < bigSize; i += partitionSize) {
      partitions.add(new ArrayList<>(bigList.subList(i, Math.min(bigSize, i + partitionSize))));
    }
    return partitions;
  }
  
  
  public static String join(String[] strArray, String joinText) {
    if (strArray == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    for (String str : strArray) {
      // A separator is written only once the builder already holds text. So {"a","b","c"} joined
      // with ", " gives "a, b, c", and an empty array gives "".
      if (sb.length() > 0)
        sb.append(joinText);
      sb.append(str);
    }
    return sb.toString();
  }
  
  
  public static boolean isNetworkAvailable(Context context) {
    boolean isNetworkAvailable = false;
    if(context == null)
      return isNetworkAvailable;
    
    try {
      // A missing service, no active network, or a network that is not connected all count as
      // unavailable. Any exception thrown here also leaves the result false.
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      if(connectivityManager == null || connectivityManager.getActiveNetworkInfo() == null || !connectivityManager.getActiveNetworkInfo().isConnected()) 
        isNetworkAvailable = false;
      else
        isNetworkAvailable = true;
    }
    catch(Exception e) {}
    
    return isNetworkAvailable;
  }
}
