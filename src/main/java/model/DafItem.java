/*
 * A catalog item read from a database row, or from JSON through Gson using the exposed, renamed
 * fields. Its type string daf gives keys of the form daf/id. Audio, video and PDF availability
 * depend on whether the matching URL is set, and isAvailableIn defers to completion progress for
 * the item's prefix and sequence number.
 */
package model;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;

import androidx.annotation.WorkerThread;

import cursor.CursorReader;
import app.pribemex.DafProgress;
import app.db.CatalogProvider;
import app.db.DbQueries;
import app.db.MiscUtils;
import app.util.CommonUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Basic model of a daf item.
 */
public class DafItem extends BaseItem {
	@Expose
    @SerializedName("active")
	public Boolean active;

	@Expose
    @SerializedName("id")
	public String id;

	@Expose
    @SerializedName("parent")
	public String parentId;

	@Expose
    @SerializedName("title")
	public String title;

	@Expose
    @SerializedName("author")
	public String author;

	@Expose
    @SerializedName("published")
	public String published;

	@Expose
    @SerializedName("audio")
	public String audioUrl;

	@Expose
    @SerializedName("runtime")
	public Long runtime;

	@Expose
    @SerializedName("keywords")
	public String keywords;

	@Expose
    @SerializedName("tags")
	public ArrayList<String> tags;

	@Expose
    @SerializedName("video")
	public String videoUrl;

	@Expose
    @SerializedName("pdf")
	public String pdfUrl;

	@Expose
    @SerializedName("d_prefix")
	public String prefix;

	@Expose
    @SerializedName("d_seq")
	public Integer seq;

	@Expose
    @SerializedName("download")
	public Long downloadedAt;

	@Expose
    @SerializedName("favorite")
	public Boolean favorite;

	@Expose
    @SerializedName("position")
	public Long position;

	@Expose
    @SerializedName("isParent")
	public Boolean isParent;

	/**
	 * Cycle number; in this class it is used only by getDisplayTitle to add a suffix.
	 */
	@Expose
    @SerializedName("cycl")
	public Integer cycle;

	@Expose
    @SerializedName("mini")
	public Boolean mini;

	@Override
	public CharSequence getDisplayTitle() {
		String title = this.title;
		// A cycle suffix is added only when cycle is positive and differs from
		// MiscUtils.getDayOffset(); e.g. title "X" with cycle 3 becomes "X (3)".
		if (this.cycle != null && this.cycle > 0 && cycle != MiscUtils.getDayOffset()) {
			title = this.title + " (" + this.cycle + ")";
		}
		// The title is parsed as HTML, so any markup in it is rendered and entities are decoded.
		return Html.fromHtml(title);
	}

	public String getSeqLabel() {
		// Locale.US keeps ASCII digits. Prefix B with seq 12 gives B/12, and a null prefix or seq
		// prints as null.
		return String.format(Locale.US, "%s/%d", this.prefix, this.seq);
	}

	public String getKeywords() {
		return this.keywords;
    }

	@Override
	public boolean isAvailableIn(CatalogProvider provider) {
		// A null seq is replaced by 0 in the field itself, so this call can change the item; an
		// item with no seq is then never available.
		if (seq == null) {
			seq = 0;
		}
		if (provider == null || prefix == null || seq <= 0) {
			return false;
		}
		return DafProgress.isDafCompleted(provider, prefix, seq);
	}

	@Override
	public String getVideoUrl() {
		return this.videoUrl;
	}

	@Override
	public boolean hasAudioStream() {
		return this.audioUrl != null;
	}

	@Override
	@WorkerThread
	public void loadTags(Context context) {
		// Runs a database query, so it must be called off the main thread.
		this.tags = DbQueries.getTags(context, this);
	}

	@Override
	public void readFromCursor(final Cursor c) {
		final CursorReader reader = new CursorReader(c);
		this.id = reader.getString("_id");
		this.parentId = reader.getString("parent");
		this.title = reader.getString("title");
		this.author = reader.getString("author");
		// Position, runtime and download time are read with 0L passed as the fallback value.
		this.position = reader.getLong("position", 0L);
		this.runtime = reader.getLong("runtime", 0L);
		this.downloadedAt = reader.getLong("download", 0L);
		// Favorite is true for any non-null value in the column, whatever that value is.
		this.favorite = reader.getString("favorite") != null;
		this.published = reader.getString("published");
		this.isParent = CommonUtils.toBoolean(reader.getValue("isParent"));
		this.audioUrl = reader.getString("audio");
		this.videoUrl = reader.getString("video");
		this.pdfUrl = reader.getString("pdf");
		// seq and cycle take the raw column value, unlike the typed reads around them.
		this.seq = reader.getValue("seq");
		this.prefix = reader.getString("prefix");
		this.cycle = reader.getValue("cycl");
		this.mini = reader.getBoolean("mini");
	}

	@Override
	public void setDownloaded(final Long downloaded) {
		this.downloadedAt = downloaded;
	}

	@Override
	public void setFavorite(final Boolean favorite) {
		this.favorite = favorite;
	}

	@Override
	public void setPosition(final Long position) {
		this.position = position;
	}

	@Override
	public String getAudioUrl() {
		return this.audioUrl;
	}

	@Override
	public Boolean isFavorite() {
		return this.favorite;
	}

	@Override
	public Long getRuntime() {
		return this.runtime;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public String getType() {
		return "daf";
	}

	@Override
	public Long getDownloaded() {
		return this.downloadedAt;
	}

	@Override
	public String getShareUrl() {
		// Builds the share link from the id alone.
		return "https://app.dailystudy.example/browse/listen?type=daf&id=" + this.id;
	}

	@Override
	public String getPdfUrl() {
		return this.pdfUrl;
	}

	@Override
	public Long getPosition() {
		return this.position;
	}

	/**
	 * The fallback is the same URL that getAudioUrl returns.
	 */
	@Override
	public String getFallbackAudioUrl() {
		return audioUrl;
	}

	@Override
	public boolean isParentItem() {
		return this.isParent;
	}

    @Override
    public String getPublished() {
        return published;
    }

    @Override
    public String getAuthor() {
		return this.author;
	}

	@Override
	public boolean hasAudio() {
		// Same test as hasAudioStream: any non-null URL counts, even an empty one.
		return this.audioUrl != null;
	}
}
