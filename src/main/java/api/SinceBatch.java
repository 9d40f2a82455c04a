package api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the rows modified after the "since" asked for, oldest first.
 */
public class SinceBatch<T> {
    @SerializedName("items")
    public ArrayList<T> items;

    /**
     * The newest modified time in this page: the since to ask with next.
     */
    @SerializedName("since")
    public String since;

    /**
     * True while newer rows remain after this page.
     */
    @SerializedName("hasMore")
    public boolean hasMore;
}
