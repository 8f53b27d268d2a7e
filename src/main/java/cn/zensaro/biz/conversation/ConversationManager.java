/*
 * Caches conversations in memory under a string key built from type, target id and, for single
 * chats only, the app key. createConversation is the only place that inserts, and it is
 * synchronized so two callers cannot make two objects for one key. The update methods only change
 * conversations already present and do nothing otherwise. The reset handlers walk the group
 * conversations and change the GroupInfo each one loads.
 */
package cn.zensaro.biz.conversation;

import cn.zensaro.biz.model.Conversation;
import cn.zensaro.biz.model.GroupInfo;

import cn.jpush.im.android.api.enums.ConversationType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The client's conversations, by type, target and app key.
 */
public final class ConversationManager {
    private static final ConversationManager INSTANCE = new ConversationManager();
    private final Map<String, Conversation> conversations = new ConcurrentHashMap<String, Conversation>();

    public static ConversationManager getInstance() {
        return INSTANCE;
    }

    /** The conversation, made with this title if it is new. */
    public synchronized Conversation createConversation(ConversationType type, String targetId, String appKey,
            String title, long createTime) {
        // A null type or target gives null; getOrCreateConversation passes this through to its
        // caller.
        if (type == null || targetId == null) {
            return null;
        }
        String key = key(type, targetId, appKey);
        Conversation conversation = conversations.get(key);
        // An existing conversation is returned as it is, keeping its old title.
        if (conversation == null) {
            conversation = new Conversation(type, targetId, title);
            conversations.put(key, conversation);
        }
        return conversation;
    }

    public Conversation getOrCreateConversation(ConversationType type, String targetId, String appKey) {
        // The target id doubles as the title of a new conversation.
        return createConversation(type, targetId, appKey, targetId, System.currentTimeMillis());
    }

    public Conversation getOrCreateGroupConversation(long groupId) {
        // The target is the group id in decimal; the empty app key is dropped by key() anyway for
        // non-single types.
        return getOrCreateConversation(ConversationType.group, String.valueOf(groupId), "");
    }

    public void updateConversationTitle(ConversationType type, String targetId, String appKey, String title) {
        Conversation conversation = conversations.get(key(type, targetId, appKey));
        if (conversation != null) {
            conversation.setTitle(title);
        }
    }

    public void updateConversationAvatar(ConversationType type, String targetId, String appKey, String avatarPath) {
        Conversation conversation = conversations.get(key(type, targetId, appKey));
        if (conversation != null) {
            conversation.setAvatar(avatarPath);
        }
    }

    /** Every group's no-disturb setting was cleared: so in the groups that conversations hold. */
    public void onGroupNoDisturbReset() {
        for (GroupInfo group : groups()) {
            group.setNoDisturb(0);
        }
    }

    /** Every group's block was cleared: so in the groups that conversations hold. */
    public void onGroupBlockReset() {
        for (GroupInfo group : groups()) {
            group.setGroupBlocked(0);
        }
    }

    private List<GroupInfo> groups() {
        List<GroupInfo> groups = new ArrayList<GroupInfo>();
        for (Conversation conversation : conversations.values()) {
            // getTargetInfo may call GroupManager for each group conversation whose info is not
            // yet loaded; a null result is skipped.
            Object group = conversation.getType() == ConversationType.group ? conversation.getTargetInfo() : null;
            if (group != null) {
                groups.add((GroupInfo) group);
            }
        }
        return groups;
    }

    private static String key(ConversationType type, String targetId, String appKey) {
        // For single chats one user id under two app keys gives two conversations; for other types
        // the last part is always empty, so the app key makes no difference.
        return type + "/" + targetId + "/" + (type == ConversationType.single ? appKey : "");
    }
}
