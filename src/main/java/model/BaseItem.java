/*
 * Base type for catalog entries with optional audio, video and PDF URLs, plus playback position,
 * runtime, favorite and download state. Subclasses read their fields from a Cursor row and name
 * their type, which together with the id forms the key used to match items.
 */
package model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.db.CatalogProvider;

import com.rustybrick.util.RBLog;

import java.util.ArrayList;

public abstract class BaseItem {
    /**
     * Rewinds the cursor before iterating, so every row is read wherever the cursor was left;
     * clazz needs an accessible no-argument constructor. A null cursor gives an empty list, and
     * any exception stops reading and returns the rows built so far.
     */
    public static <T extends BaseItem> ArrayList<T> listFromCursor(Class<T> clazz, Cursor cursor) {
        final ArrayList<T> rv = new ArrayList<>();
        try {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    final T item = clazz.newInstance();
                    item.readFromCursor(cursor);
                    rv.add(item);
                }
            }
        } catch (final Exception e) {
            RBLog.logError("BaseItem", e);
        }

        return rv;
    }

    public abstract CharSequence getDisplayTitle();

    /**
     * For example, type daf and id 42 give daf/42; this throws when the subclass does not override
     * getType.
     */
    public String getKey() {
        return getType() + "/" + getId();
    }

    public abstract Long getRuntime();

    /**
     * Treats a null runtime as 0, as getPositionOrZero does for position.
     */
    public long getRuntimeOrZero() {
        final Long res = getRuntime();
        if (res == null) {
            return 0;
        }
        return res;
    }

    public abstract Long getPosition();

    public long getPositionOrZero() {
        final Long res = getPosition();
        if (res == null) {
            return 0;
        }
        return res;
    }

    public abstract Long getDownloaded();

    public abstract String getId();

    public abstract String getPdfUrl();

    public abstract boolean isAvailableIn(CatalogProvider provider);

    public abstract boolean isParentItem();

    public abstract void readFromCursor(Cursor cursor);

    public abstract void setDownloaded(Long downloaded);

    public abstract CharSequence getAuthor();

    public abstract String getPublished();

    public abstract void setFavorite(Boolean favorite);

    /**
     * The base version throws IllegalArgumentException, so getKey works only on subclasses that
     * override this.
     */
    public String getType() {
        throw new IllegalArgumentException("Not Implemented");
    }

    public abstract void setPosition(Long position);

    public abstract Boolean isFavorite();

    public abstract String getShareUrl();

    @WorkerThread
    public abstract void loadTags(Context context);

    public String getAudioUrl() {
        throw new IllegalArgumentException("No audio");
    }

    @Nullable
    public String getVideoUrl() {
        return null;
    }

    public boolean hasAudioStream() {
        return false;
    }

    public boolean hasAudio() {
        return false;
    }

    public boolean hasPdf() {
        return !TextUtils.isEmpty(getPdfUrl());
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(getVideoUrl());
    }

    public String getFallbackAudioUrl() {
        throw new IllegalArgumentException("Cannot download this");
    }
}
