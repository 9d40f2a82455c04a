/*
 * Holds one row of the "others" table and answers BaseItem's queries from its fields. The fields
 * are filled either by Gson from the server's JSON (the SerializedName names) or by readFromCursor
 * from a database row. readFromCursor sets only scalar columns; the list fields come from JSON,
 * and loadTags, on a worker thread, replaces tags and chapters from the database. Favourite,
 * position and download stamp can also change later through the setters.
 */
package model;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import cursor.CursorReader;
import app.pribemex.DafProgress;
import app.db.CatalogProvider;
import app.db.DbQueries;
import app.util.CommonUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An item of the "others" table (shiurim and Reid Bites), with its tags, categories (cats, with
 * their orders in catOrders), linked dafim (xdafim, with xorders) and sugyos.
 */
public class OtherItem extends BaseItem {
	@SerializedName("active")
	public Boolean active;

	@SerializedName("id")
	public String id;

	@SerializedName("parent")
	public String parentId;

	@SerializedName("title")
	public String title;

	@SerializedName("author")
	public String author;

	@SerializedName("published")
	public String published;

	@SerializedName("audio")
	public String audioUrl;

	@SerializedName("artwork")
	public String artwork;

	/**
	 * Shown as the item's note (the info button of the player).
	 */
	@SerializedName("content")
	public String content;

	@SerializedName("runtime")
	public Long runtime;

	@SerializedName("keywords")
	public String keywords;

	@SerializedName("tags")
	public ArrayList<String> tags;

	@SerializedName("cats")
	public ArrayList<String> cats;

	@SerializedName("cato")
	public ArrayList<String> catOrders;

	@SerializedName("xdafim")
	public ArrayList<String> xdafim;

	@SerializedName("xorder")
	public ArrayList<String> xorders;

	@SerializedName("sugya")
	public ArrayList<String> sugya;

	/**
	 * The daf this item is on, as "tractate/page".
	 */
	@SerializedName("fdaf")
	public String fdaf;

	@SerializedName("video")
	public String videoUrl;

	@SerializedName("pdf")
	public String pdfUrl;

	@SerializedName("forder")
	public String forder;

	@SerializedName("isParent")
	public Boolean isParent;

	/**
	 * Null for an item of no particular cycle (stored as -1).
	 */
	@SerializedName("cycl")
	public Integer cycle;

	@SerializedName("mini")
	public Boolean mini;

	@SerializedName("download")
	public Long downloadedAt;

	@SerializedName("favorite")
	public Boolean favorite;

	@SerializedName("position")
	public Long position;

	/**
	 * Transient, so Gson neither reads nor writes it, and readFromCursor leaves it alone.
	 */
	public transient ArrayList<String> sugyaIds;

	/**
	 * The item's categories followed by its tags as placeholder categories; null until loadTags.
	 */
	public transient ArrayList<Category> chapters;

	@Override
	public CharSequence getDisplayTitle() {
		// The title is parsed as HTML, so markup and entities from the server show as styled text
		// rather than raw tags.
		return Html.fromHtml(this.title);
	}

	public String getKeywords() {
		return this.keywords;
	}

	public ArrayList<Category> getChapters() {
		return this.chapters;
	}

	/**
	 * True when the item names the daf it is on.
	 */
	public boolean isLinkedToDaf(Context context) {
		// Only a non-empty fdaf counts; both null and "" give false.
		return !TextUtils.isEmpty(this.fdaf);
	}

	@Override
	public boolean isAvailableIn(CatalogProvider provider) {
		// Available when the provider holds media progress under this item's key.
		return DafProgress.hasMediaProgress(provider, getKey());
	}

	@Override
	@WorkerThread
	public void loadTags(Context context) {
		final CatalogProvider provider = CatalogProvider.getInstance(context);
		// Built in two passes, so catalog categories always come before the tag placeholders in
		// chapters.
		final ArrayList<Category> list = new ArrayList<>();
		// Category ids the catalog does not know are left out.
		for (String catId : DbQueries.getCategoryIds(context, this)) {
			final Category category = Category.findById(context, catId, provider);
			if (category != null) {
				list.add(category);
			}
		}
		// Replaces any tags that came from JSON with the ones stored in the database.
		this.tags = DbQueries.getTags(context, this);
		for (String tag : this.tags) {
			list.add(Category.createPlaceholder(context, tag));
		}
		// chapters is replaced as a whole at the end rather than filled in place.
		this.chapters = list;
	}

	@Override
	public void readFromCursor(final Cursor c) {
		final CursorReader reader = new CursorReader(c);
		this.id = reader.getString("_id");
		this.parentId = reader.getString("parent");
		this.title = reader.getString("title");
		this.author = reader.getString("author");
		// A NULL cell reads as 0 here, so position, runtime and the download stamp are never null
		// after a cursor read.
		this.position = reader.getLong("position", 0L);
		this.runtime = reader.getLong("runtime", 0L);
		this.downloadedAt = reader.getLong("download", 0L);
		// Favourite is the presence of a value: a NULL cell gives false, and any non-NULL cell
		// gives true.
		this.favorite = reader.getString("favorite") != null;
		this.published = reader.getString("published");
		// getValue gives an Integer for a 0/1 cell and text otherwise, and CommonUtils.toBoolean
		// receives it as it is.
		this.isParent = CommonUtils.toBoolean(reader.getValue("isParent"));
		this.audioUrl = reader.getString("audio");
		this.artwork = reader.getString("artwork");
		this.content = reader.getString("content");
		this.videoUrl = reader.getString("video");
		this.pdfUrl = reader.getString("pdf");
		this.fdaf = reader.getString("fdaf");
		this.forder = reader.getString("forder");
		final Integer cycle = reader.getValue("cycl");
		// The stores write -1 for no cycle.
		this.cycle = (cycle == null || cycle == -1) ? null : cycle;
		// Stays null for a NULL cell; any non-zero number is true.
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
	public String getFallbackAudioUrl() {
		// No separate fallback: the main audio URL is returned again.
		return this.audioUrl;
	}

	@Override
	public String getVideoUrl() {
		return this.videoUrl;
	}

	@Override
	public boolean hasAudioStream() {
		// Only null means no audio, so an empty string still counts as a stream.
		return this.audioUrl != null;
	}

	@Override
	public boolean hasAudio() {
		return this.audioUrl != null;
	}

	@Override
	public Boolean isFavorite() {
		// Null when neither JSON nor a setter gave a value; after readFromCursor it is never null.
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
		return "others";
	}

	@Override
	public Long getDownloaded() {
		return this.downloadedAt;
	}

	@Override
	public String getShareUrl() {
		// Built from the id alone, which is appended as it stands; a null id would appear as the
		// text "null".
		return "https://app.dailystudy.example/browse/listen?type=others&id=" + this.id;
	}

	@Override
	public String getPdfUrl() {
		return this.pdfUrl;
	}

	@Override
	public Long getPosition() {
		return this.position;
	}

	@Override
	public boolean isParentItem() {
		// A null isParent counts as not a parent, which avoids unboxing a null.
		return this.isParent != null && this.isParent;
	}

	@Override
	public String getPublished() {
		return this.published;
	}

	@Override
	public CharSequence getAuthor() {
		return this.author;
	}
}
