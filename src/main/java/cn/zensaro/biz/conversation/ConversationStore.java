/*
 * A static map of messages still in flight, keyed by type, conversation id, draft id and message
 * id joined with slashes. removeConversation drops one entry and does nothing when it is absent,
 * so it only matches entries whose key was built the same way.
 */
package cn.zensaro.biz.conversation;

import cn.jpush.im.android.api.enums.ConversationType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The messages that conversations are still sending, by conversation, draft and message id.
 */
public final class ConversationStore {
    static final Map<String, Object> sending = new ConcurrentHashMap<String, Object>();

    /** The message is sent (or failed): its conversation no longer waits for it. */
    public static void removeConversation(String conversationId, String draftId, ConversationType type, int messageId) {
        sending.remove(type + "/" + conversationId + "/" + draftId + "/" + messageId);
    }
}
