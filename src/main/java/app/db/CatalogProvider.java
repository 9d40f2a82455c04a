package app.db;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.json.GsonProvider;
import model.Category;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's stored values, in the default SharedPreferences: what the catalog update saved
 * (splash text, banner, categories, last sync time), the last played queue, the playback speed
 * and the progress strings of DafProgress.
 */
public class CatalogProvider {
    private final SharedPreferences prefs;

    private CatalogProvider(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Instances are cheap: they all read and write the same preferences, so a listener
     * registered through one sees changes made through another.
     */
    public static CatalogProvider getInstance(Context context) {
        return new CatalogProvider(context);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Saved by the catalog update (AppUpdater). The time passed with each part is when it was
    // fetched; only the last sync time is kept.

    /**
     * Sets the last sync time (ms), after both tables synced.
     */
    public void setLastSyncTime(long time) {
        prefs.edit().putLong("lastSync", time).apply();
    }

    /**
     * Saves the splash (sponsor) text.
     */
    public void saveSplashText(long time, String splashText) {
        prefs.edit().putString("sText", splashText).apply();
    }

    /**
     * Saves the banner. The action is "0" to "4", "daf" or "others" (see BannerItem).
     */
    public void saveBanner(long time, String title, String subtitle, String action, String url, String email,
                           String emailSubject, String viewId, String audioId) {
        prefs.edit()
                .putString("bannerTitle", title)
                .putString("bannerSubtitle", subtitle)
                .putString("bannerAction", action)
                .putString("bannerUrl", url)
                .putString("bannerEmail", email)
                .putString("bannerEmailSubject", emailSubject)
                .putString("bannerViewId", viewId)
                .putString("bannerAudioId", audioId)
                .apply();
    }

    /**
     * Saves the category tree.
     */
    public void saveCategories(long time, ArrayList<Category> categories) {
        prefs.edit().putString("categories", GsonProvider.getGson().toJson(categories)).apply();
    }

    /**
     * 0 when no sync has finished.
     */
    public long getLastSyncTime() {
        return prefs.getLong("lastSync", 0);
    }

    public String getSplashText() {
        return prefs.getString("sText", null);
    }

    public String getBannerTitle() {
        return prefs.getString("bannerTitle", null);
    }

    public String getBannerSubtitle() {
        return prefs.getString("bannerSubtitle", null);
    }

    public String getBannerAction() {
        return prefs.getString("bannerAction", null);
    }

    public String getBannerUrl() {
        return prefs.getString("bannerUrl", null);
    }

    public String getBannerEmail() {
        return prefs.getString("bannerEmail", null);
    }

    public String getBannerEmailSubject() {
        return prefs.getString("bannerEmailSubject", null);
    }

    public String getBannerViewId() {
        return prefs.getString("bannerViewId", null);
    }

    public String getBannerAudioId() {
        return prefs.getString("bannerAudioId", null);
    }

    /**
     * The top-level categories; empty before the first update.
     */
    public ArrayList<Category> getCategories(Context context) {
        return GsonProvider.getGson().fromJson(
                prefs.getString("categories", "[]"), new TypeToken<ArrayList<Category>>() {}.getType());
    }

    /**
     * Every category of the tree, children included, by id.
     */
    public HashMap<String, Category> getCategoryMap(Context context) {
        final HashMap<String, Category> map = new HashMap<>();
        final ArrayList<Category> pending = getCategories(context);
        while (!pending.isEmpty()) {
            final Category category = pending.remove(pending.size() - 1);
            map.put(category.id, category);
            if (category.children != null) {
                pending.addAll(category.children);
            }
        }
        return map;
    }

    /**
     * The queue as GsonProvider.toJson wrote it, or null when none was saved.
     */
    public String getLastPlayedQueue() {
        return prefs.getString("lastQueue", null);
    }

    /**
     * -1 when no queue was saved.
     */
    public int getLastPlayedIndex() {
        return prefs.getInt("lastIndex", -1);
    }

    public void saveQueue(String queueJson, int index) {
        prefs.edit().putString("lastQueue", queueJson).putInt("lastIndex", index).apply();
    }

    public float getPlaybackSpeed() {
        return prefs.getFloat("pbspeed", 1f);
    }

    public void setPlaybackSpeed(float speed) {
        prefs.edit().putFloat("pbspeed", speed).apply();
    }
}
