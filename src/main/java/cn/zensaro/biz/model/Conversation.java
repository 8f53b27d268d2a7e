/*
 * Holds one conversation's messages in insertion order keyed by server message id, along with the
 * latest message, last read time and unread count. Every method that touches these is synchronized
 * on the conversation. Messages enter only through add, which numbers them and moves latestMessage
 * forward. processMessage and fetchMessages differ in how they grow the unread count, and
 * applyRtcControl changes no state.
 */
package cn.zensaro.biz.model;

import cn.zensaro.base.event.EventCenter;
import cn.zensaro.biz.conversation.GroupManager;
import cn.zensaro.common.task.Task;

import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.jmrtc.JMRtcNotificationEvent;

import com.google.protobuf.ByteString;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A conversation with a user, a group or a chat room: its messages (by server message id) and unread count.
 */
public class Conversation {
    private final ConversationType type;
    private final String targetId;
    private String title;
    private String avatar;
    private Object targetInfo;
    private long lastReadTime;
    private long unreadCount;
    private ChatMessage latestMessage;
    private int lastMessageId;
    private final Map<Long, ChatMessage> messages = new LinkedHashMap<Long, ChatMessage>();

    public Conversation(ConversationType type, String targetId, String title) {
        this.type = type;
        this.targetId = targetId;
        this.title = title;
    }

    public ConversationType getType() {
        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /** The group's info for a group conversation (read once), else null. */
    public synchronized Object getTargetInfo() {
        if (targetInfo == null && type == ConversationType.group) {
            // A group target id must parse as a long or NumberFormatException is thrown; a null
            // lookup is tried again on the next call, because only non-null results stay cached.
            targetInfo = GroupManager.getInstance().getGroupInfo(Long.parseLong(targetId));
        }
        return targetInfo;
    }

    public synchronized long getLastReadTime() {
        return lastReadTime;
    }

    public synchronized ChatMessage getLatestMessage() {
        return latestMessage;
    }

    public synchronized ChatMessage getMessage(long serverMessageId) {
        return messages.get(serverMessageId);
    }

    public synchronized void resetUnreadCount() {
        unreadCount = 0;
        // With no message yet, lastReadTime keeps its old value.
        if (latestMessage != null) {
            lastReadTime = latestMessage.getCreateTime();
        }
    }

    /** Adds a message; an unread one adds msgCount to the unread count. */
    public synchronized ChatMessage processMessage(ChatMessage message, boolean unread, int msgCount) {
        add(message);
        if (unread) {
            // Adds msgCount rather than 1, so one call can count a batch; example: 3 unread plus
            // msgCount 2 gives 5.
            unreadCount += msgCount;
        }
        return message;
    }

    /** Adds the messages of a sync, with their unread count. */
    public synchronized Task<Boolean> fetchMessages(long offlineMsgBoundaryTime, List<ChatMessage> newMessages,
            Collection<Long> mentionedMsgIds, Collection<Long> oldMentionedMsgIds, ChatMessage lastMessage,
            long newUnreadCount) {
        // newUnreadCount is added, not assigned, so repeated syncs accumulate; the returned task
        // has already finished with true.
        for (ChatMessage message : newMessages) {
            add(message);
        }
        unreadCount += newUnreadCount;
        return Task.forResult(true);
    }

    /** An RTC control of this conversation goes to the RTC listeners as it came. */
    public void applyRtcControl(ByteString payload) {
        EventCenter.getInstance().post(new JMRtcNotificationEvent(payload));
    }

    private void add(ChatMessage message) {
        // Ids start at 1 and rise by one on each add, even when a repeated server message id
        // replaces an earlier entry in the map.
        message.id = ++lastMessageId;
        messages.put(message.getServerMessageId(), message);
        // With >=, a later-added message with an equal create time becomes the latest; example:
        // times 100 then 100 pick the second.
        if (latestMessage == null || message.getCreateTime() >= latestMessage.getCreateTime()) {
            latestMessage = message;
        }
    }
}
