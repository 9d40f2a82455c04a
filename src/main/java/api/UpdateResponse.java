package api;

import com.google.gson.annotations.SerializedName;

import model.Category;

import java.util.ArrayList;

/**
 * The server's config: banner, splash text and category tree (see AppUpdater.saveResponse).
 */
public class UpdateResponse {
    @SerializedName("banner")
    public Banner a;

    @SerializedName("splash")
    public String c;

    @SerializedName("categories")
    public ArrayList<Category> d;

    public static class Banner {
        @SerializedName("email")
        public String a;

        @SerializedName("subtitle")
        public String b;

        @SerializedName("url")
        public String c;

        @SerializedName("title")
        public String d;

        @SerializedName("emailSubject")
        public String e;

        @SerializedName("action")
        public String f;

        @SerializedName("audioId")
        public String g;

        @SerializedName("viewId")
        public String h;
    }
}
