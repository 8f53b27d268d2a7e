/*
 * A static in-memory map from a key to a list of messages. removeMessages drops a key's whole
 * list, does nothing for an unknown key and throws on a null one.
 */
package cn.zensaro.biz.dao;

import cn.zensaro.biz.model.ChatMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages of conversations that are only kept in memory (chat rooms), by key.
 */
public final class ChatCache {
    private static final Map<String, List<ChatMessage>> messages = new ConcurrentHashMap<String, List<ChatMessage>>();

    public static void removeMessages(String key) {
        messages.remove(key);
    }
}
