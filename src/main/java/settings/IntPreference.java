package settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * An int stored under one key in the default SharedPreferences; 0 until first stored.
 */
public class IntPreference {
  private final String key;

  public IntPreference(String key) {
    this.key = key;
  }

  public int get(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
  }

  public void put(Context context, int value) {
    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
  }
}
