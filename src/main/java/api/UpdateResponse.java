/*
 * Gson fills these fields from the api/config reply that ApiFactory's getConfig returns, matching
 * each field to the key in its SerializedName; a key missing from the reply leaves its field null.
 */
package api;

import com.google.gson.annotations.SerializedName;

import model.Category;

import java.util.ArrayList;

/**
 * The server's config: banner, splash text and category tree (see AppUpdater.saveResponse).
 */
public class UpdateResponse {
    @SerializedName("banner")
    public Banner banner;

    @SerializedName("splash")
    public String splash;

    @SerializedName("categories")
    public ArrayList<Category> categories;

    /**
     * Its eight strings are the values CatalogProvider.saveBanner stores, and action takes the
     * values listed there.
     */
    public static class Banner {
        @SerializedName("email")
        public String email;

        @SerializedName("subtitle")
        public String subtitle;

        @SerializedName("url")
        public String url;

        @SerializedName("title")
        public String title;

        @SerializedName("emailSubject")
        public String emailSubject;

        @SerializedName("action")
        public String action;

        @SerializedName("audioId")
        public String audioId;

        @SerializedName("viewId")
        public String viewId;
    }
}
