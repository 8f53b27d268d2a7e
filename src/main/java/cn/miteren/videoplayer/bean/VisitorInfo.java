/*
 * Keeps the visitor JSON object exactly as passed in; nothing here reads its fields.
 */
package cn.miteren.videoplayer.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访客信息，SDK下发的一条JSON
 */
public class VisitorInfo {
    private final JSONObject info;

    public VisitorInfo(JSONObject json) throws JSONException {
        info = json;
    }
}
