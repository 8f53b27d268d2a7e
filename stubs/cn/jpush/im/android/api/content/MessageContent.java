/*
 * Stand-in for the JMessage SDK's MessageContent (the SDK is not served here): the JSON content of a
 * message and its type. Media (image, voice, file) is fetched after the message arrives.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import com.google.gson.JsonElement;

public class MessageContent {
    public final JsonElement json;
    public final ContentType contentType;

    protected MessageContent(JsonElement json, ContentType contentType) {
        this.json = json;
        this.contentType = contentType;
    }

    public static MessageContent fromJson(JsonElement json, ContentType contentType) {
        return json == null ? null : new MessageContent(json, contentType);
    }

    public boolean needAutoDownloadWhenRecv() {
        return contentType == ContentType.image || contentType == ContentType.voice
                || contentType == ContentType.file;
    }
}
