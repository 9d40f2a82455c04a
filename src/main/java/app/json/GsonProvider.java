package app.json;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import model.Advertisement;
import model.BaseItem;
import model.DafItem;
import model.OtherItem;

import java.util.ArrayList;
import java.util.List;

public class GsonProvider {
    private static final Gson gson = new Gson();

    public static Gson getGson() {
        return gson;
    }

    /**
     * Writes items of mixed types as [{"type": getType(), "item": {...}}, ...], so that readQueue
     * rebuilds each one as its own class.
     */
    public static String toJson(List<? extends BaseItem> items) {
        final JsonArray array = new JsonArray();
        for (BaseItem item : items) {
            final JsonObject entry = new JsonObject();
            entry.addProperty("type", item.getType());
            entry.add("item", gson.toJsonTree(item));
            array.add(entry);
        }
        return array.toString();
    }

    /**
     * Reads what toJson wrote: type "daf" gives a DafItem, "PREROLL" an Advertisement and any
     * other type an OtherItem, as in DbQueries.loadItem.
     */
    public static ArrayList<BaseItem> readQueue(Context context, String json) {
        final ArrayList<BaseItem> items = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            final JsonObject entry = element.getAsJsonObject();
            final String type = entry.get("type").getAsString();
            final Class<? extends BaseItem> clazz = "daf".equals(type) ? DafItem.class
                    : "PREROLL".equals(type) ? Advertisement.class : OtherItem.class;
            items.add(gson.fromJson(entry.get("item"), clazz));
        }
        return items;
    }
}
