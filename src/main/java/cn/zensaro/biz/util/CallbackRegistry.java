/*
 * Keeps send callbacks and progress callbacks for messages in two concurrent maps. Both maps are
 * keyed by one string built from the conversation id, the draft id and the message id. The getters
 * return the stored collection itself, or null when no collection is registered for that key. The
 * removers drop the whole collection for that key at once.
 */
package cn.zensaro.biz.util;

import cn.jpush.im.android.api.callback.ProgressUpdateCallback;
import cn.jpush.im.api.BasicCallback;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The callbacks that wait on a message, by conversation, draft (or app key) and message id.
 */
public final class CallbackRegistry {
    private static final Map<String, Collection<BasicCallback>> callbacks = new ConcurrentHashMap<String, Collection<BasicCallback>>();
    private static final Map<String, Collection<ProgressUpdateCallback>> progressCallbacks = new ConcurrentHashMap<String, Collection<ProgressUpdateCallback>>();

    public static Collection<BasicCallback> getCallbacks(String conversationId, String draftId, int messageId) {
        return callbacks.get(key(conversationId, draftId, messageId));
    }

    public static void removeCallbacks(String conversationId, String draftId, int messageId) {
        callbacks.remove(key(conversationId, draftId, messageId));
    }

    public static Collection<ProgressUpdateCallback> getProgressCallbacks(String conversationId, String draftId, int messageId) {
        return progressCallbacks.get(key(conversationId, draftId, messageId));
    }

    public static void removeProgressCallbacks(String conversationId, String draftId, int messageId) {
        progressCallbacks.remove(key(conversationId, draftId, messageId));
    }

    private static String key(String conversationId, String draftId, int messageId) {
        // Parts are joined with slashes, e.g. ("c1", "d2", 7) gives "c1/d2/7". A null id becomes
        // the text "null" in the key.
        return conversationId + "/" + draftId + "/" + messageId;
    }
}
