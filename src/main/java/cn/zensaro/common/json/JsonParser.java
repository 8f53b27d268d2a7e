/*
 * Wraps one shared Gson instance so callers get null instead of an exception when the JSON is
 * malformed.
 */
package cn.zensaro.common.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class JsonParser {
    private static final Gson GSON = new Gson();

    /** Null for text that is not JSON of that type, as the callers read it. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Gson also returns null for null input.
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
