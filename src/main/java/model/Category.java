package model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.db.CatalogProvider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A category with its child categories.
 */
public class Category {
	/**
	 * The id.
	 */
	@Expose
    @SerializedName("i")
	public String id;

	/**
	 * The name of the category.
	 */
	@Expose
    @SerializedName("n")
	private String name;

	/**
	 * Children.
	 */
	@Expose
    @SerializedName("c")
	public ArrayList<Category> children;

	/**
	 * Label.
	 */
	private transient CharSequence label;

	/**
	 * True for placeholder categories.
	 */
	public transient boolean synthetic = false;

	public transient boolean loaded = false;

	/**
	 * Find a category by id.
	 * @param id the id
	 * @return the Category, or null if it is missing or has no name
	 */
	@Nullable
    public static Category findById(final Context context, @Nullable final String id, CatalogProvider provider) {
		// Returns null for a null id, a missing category map, an unknown id, or a category whose
		// name is empty.
		final HashMap<String, Category> allData = provider.getCategoryMap(context);
		final Category rv;
		if (id == null || allData == null) {
			rv = null;
        } else {
            rv = allData.get(id);
        }

		if (rv == null || TextUtils.isEmpty(rv.name)) {
            return null;
        }
		return rv;
	}

	/**
	 * Creates a placeholder category named by its id.
	 *
	 * @param id the id
	 * @return a cat
	 */
	public static Category createPlaceholder(Context context, String id) {
		// The name is set to the id, so the label shows the id. synthetic marks the category as a
		// placeholder.
		Category rv = new Category();
		rv.id = id;
		rv.name = id;
		rv.synthetic = true;
		return rv;
	}

	/**
	 * A label, when set, takes precedence over the name.
	 */
	public CharSequence getLabel() {
		return label != null ? label : name;
	}

	/**
	 * Keeps name in step with the label, so a null label clears the name and findById then treats
	 * this category as missing.
	 */
	public void setLabel(final CharSequence label) {
		this.label = label;
		this.name = label == null ? null : label.toString();
	}

	/**
	 * Based on id only, so id must be non-null before this category is hashed.
	 */
	@Override
	public int hashCode() {
		return this.id.hashCode();
	}
}
