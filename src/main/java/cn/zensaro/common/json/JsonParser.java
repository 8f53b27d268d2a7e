package cn.zensaro.common.json;

import com.google.gson.Gson;

public final class JsonParser {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
