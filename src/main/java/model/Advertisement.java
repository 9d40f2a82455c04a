/*
 * Stands for the pre-roll clip as an item with fixed answers: type PREROLL, id "0", a bundled
 * asset as its audio, an empty title and author, and no runtime, position, download, PDF or share
 * link. Its setters, readFromCursor and loadTags do nothing, so it holds no state and is never a
 * favourite or a parent.
 */
package model;

import android.content.Context;
import android.database.Cursor;

import app.db.CatalogProvider;

/**
 * The pre-roll placed before related items: type "PREROLL", playing the bundled audio asset.
 */
public class Advertisement extends BaseItem {
	@Override
	public CharSequence getDisplayTitle() {
		return "";
	}

	@Override
	public String getType() {
		return "PREROLL";
	}

	@Override
	public String getId() {
		// Fixed, so every instance reports the same id.
		return "0";
	}

	@Override
	public String getAudioUrl() {
		return "asset:///AUDIO-2021-12-06-22-04-08.mp3";
	}

	@Override
	public boolean hasAudio() {
		return true;
	}

	@Override
	public Long getRuntime() {
		return null;
	}

	@Override
	public Long getPosition() {
		return null;
	}

	@Override
	public Long getDownloaded() {
		return null;
	}

	@Override
	public String getPdfUrl() {
		return null;
	}

	@Override
	public boolean isAvailableIn(CatalogProvider provider) {
		// False for any provider, so the pre-roll never counts as available in the catalog.
		return false;
	}

	@Override
	public boolean isParentItem() {
		return false;
	}

	@Override
	public void readFromCursor(Cursor cursor) {
	}

	@Override
	public void setDownloaded(Long downloaded) {
	}

	@Override
	public CharSequence getAuthor() {
		return "";
	}

	@Override
	public String getPublished() {
		return null;
	}

	@Override
	public void setFavorite(Boolean favorite) {
	}

	@Override
	public void setPosition(Long position) {
	}

	@Override
	public Boolean isFavorite() {
		return false;
	}

	@Override
	public String getShareUrl() {
		return null;
	}

	@Override
	public void loadTags(Context context) {
	}
}
