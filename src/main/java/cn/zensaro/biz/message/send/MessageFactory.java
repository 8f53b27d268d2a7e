package cn.zensaro.biz.message.send;

import android.text.TextUtils;

import cn.zensaro.biz.AppConfig;
import cn.zensaro.biz.event.ConversationEventBus;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.protocol.proto.SyncProtos;
import cn.zensaro.biz.protocol.proto.im.SyncMessage;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.model.ChatMessage;
import cn.zensaro.biz.model.Conversation;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.StringHelper;
import cn.zensaro.common.json.JsonParser;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.Continuation2;
import cn.zensaro.common.task.Task;
import cn.zensaro.core.context.AppContext;
import com.google.gson.JsonElement;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class MessageFactory {

    private final static String[] strings;

    // 字符串表按下标循环异或解码
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static Task<List<ChatMessage>> loadMessages(final long offlineMsgBoundaryTime,
                                                       final List<SyncProtos.SyncItem> syncItems,
                                                       final Map<Long, MessageProtos.MessageExt> unreceiptExts,
                                                       final Collection<Long> mentionedMsgIds,
                                                       final Collection<Long> oldMentionedMsgIds) {
        // 批量加载消息
        final List<ChatMessage> messages = new ArrayList<ChatMessage>();
        final long uid = AppConfig.getUid();
        Conversation conversation = null;
        long unreadMsgCount = 0;
        ChatMessage lastMsg = null;
        for (SyncProtos.SyncItem item : syncItems) {
            final MessageSendingOptions options = new MessageSendingOptions();
            options.setShowNotification(!item.getExtra().getNotificationDisabled());
            options.setCustomNotificationEnabled(item.getPayload().getNotification().getCustom());
            options.setNotificationTitle(item.getPayload().getNotification().getTitle().toStringUtf8());
            options.setNotificationText(item.getPayload().getNotification().getText().toStringUtf8());
            options.setNotificationAtPrefix(item.getPayload().getNotification().getAtPrefix().toStringUtf8());
            options.setMsgCount(item.getExtra().hasMsgCount() ? item.getExtra().getMsgCount() : 1);

            // 自己发送的消息需取未回执数和时间
            int unreceiptCnt = 0;
            long mtime = 0l;
            MessageDirect messageDirect;

            String contentTypeString;
            long createTime;
            long serverMsgId;

            if (item.getSenderId() == uid) {
                MessageProtos.MessageExt messageExt = unreceiptExts.get(item.getMsgId());
                if (null != messageExt) {
                    unreceiptCnt = messageExt.getUnreceiptCnt();
                    mtime = messageExt.getUnreceiptMtime();
                    Logger.debug(strings[1], strings[7] + unreceiptCnt + strings[9] + mtime);
                }
                contentTypeString = item.getPayload().getContentType().toStringUtf8();
                messageDirect = MessageDirect.send;
                createTime = item.getCreateTime();
                serverMsgId = item.getMsgId();
            }else {
                contentTypeString = item.getPayload().getContentType().toStringUtf8();
                messageDirect = MessageDirect.receive;
                createTime = item.getCreateTime();
                serverMsgId = item.getMsgId();
                unreceiptCnt = 0;
                mtime = 0;

            }
            ChatMessage msg = MessageFactory.createMessage(contentTypeString , messageDirect, createTime, serverMsgId, unreceiptCnt, mtime, options, true);

            if (msg != null) {
                messages.add(msg);
                if (conversation == null) {
                    conversation = getConversation(msg);
                }
                if (conversation != null) {
                    if (msg.getDirect() == MessageDirect.receive && msg.getCreateTime() > conversation.getLastReadTime()) {
                        unreadMsgCount += options.getMsgCount();
                    }
                    msg.setTargetInfo(conversation.getTargetInfo());
                }
                if (lastMsg == null || msg.getCreateTime() > lastMsg.getCreateTime()) {
                    lastMsg = msg;
                }
            }
        }

        if (messages.isEmpty()) {
            Logger.warn(strings[1], strings[8]);
            return Task.forResult(null);
        }
        if (conversation == null) {
            Logger.warn(strings[1], strings[0]);
            return Task.forResult(null);
        }

        Collections.sort(messages, new ApiHelper.MessageTimeComparator());

        return conversation.fetchMessages(
                offlineMsgBoundaryTime,
                messages,
                mentionedMsgIds,
                oldMentionedMsgIds,
                lastMsg,
                unreadMsgCount).continueWith(new Continuation2<Boolean, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> then(Task<Boolean> task) throws Exception {
                return task.getResult() != null && task.getResult() ? messages : null;
            }
        });
    }


    public static ChatMessage createMessage(String contentTypeString, MessageDirect messageDirect, long createTime, long serverMsgId,
                                            int unreceiptCnt, long mtime, MessageSendingOptions options, boolean needNotice) {
        ChatMessage msg = JsonParser.fromJson(contentTypeString, ChatMessage.class);
        if (msg == null) {
            Logger.warn(strings[1], strings[18]);
            return null;
        }

        int version = msg.getVersion();
        JsonElement contentElement = msg.getContentElement();
        String targetID = msg.getTargetID();
        String fromID = msg.getFromID();
        String type = msg.getContentTypeName();
        if ((version <= 0 || StringHelper.isEmpty(targetID) || StringHelper.isEmpty(fromID) || type == null ||
                contentElement == null)) {
            String exceptionId = strings[13];
            Logger.notice(strings[1], strings[19] + exceptionId + strings[15] + version + strings[17] +
                    targetID + strings[16] + fromID + strings[14] + type + strings[20] + contentElement);
            if (needNotice){
                ConversationEventBus.init();
                ConversationEventBus.postEvent(871314, exceptionId, null);
            }
            return null;
        }

        if (1 != msg.getVersion()) {
            String exceptionId = strings[11];
            Logger.notice(strings[1], strings[19] + exceptionId + strings[15] + msg.getVersion());
            if (needNotice){
                ConversationEventBus.init();
                ConversationEventBus.postEvent(871313, exceptionId, null);
            }
            return null;
        }

        // 群组和聊天室的 targetID 必须是数字
        if (ConversationType.group == msg.getTargetType() || ConversationType.chatroom == msg.getTargetType()) {
            try {
                Long.parseLong(targetID);
            } catch (NumberFormatException e) {
                String exceptionId = strings[4];
                Logger.notice(strings[1], strings[21]);
                if (needNotice){
                    ConversationEventBus.init();
                    ConversationEventBus.postEvent(871315, exceptionId, null);
                }
                return null;
            }
        }

        ConversationType targetSessionType = msg.getTargetType();
        String targetAppKey = msg.getTargetAppKey();
        String fromAppKey = msg.getFromAppKey();
        if (targetSessionType == null) {
            Logger.info(strings[1], strings[22]);
            msg.setTargetType(ConversationType.single);
            targetSessionType = ConversationType.single;
        }

        if (targetSessionType == ConversationType.single && StringHelper.isEmpty(targetAppKey)) {
            msg.setTargetAppKey(AppContext.getAppKey());
        }

        if (StringHelper.isEmpty(fromAppKey)) {
            Logger.info(strings[1], strings[12]);
            msg.setFromAppKey(AppContext.getAppKey());
        }
        msg.setCreateTime(createTime);
        msg.setServerMessageId(serverMsgId);
        ContentType contentType;
        try {
            contentType = ContentType.valueOf(type);
        } catch (IllegalArgumentException e) {
            Logger.warn(strings[1], strings[10]);
            contentType = ContentType.unknown;
            msg.originalJson = contentTypeString;
        }
        msg.setContentType(contentType);
        msg.setContentTypeName(type);
        msg.setContent(MessageContent.fromJson(contentElement, contentType));
        msg.setDirect(messageDirect);
        msg.setOptions(options);

        if (messageDirect == MessageDirect.send) {
            msg.setStatus(MessageStatus.send_success);
            msg.setUnreceiptCnt(unreceiptCnt);
            msg.setUnreceiptMtime(0L == mtime ? createTime : mtime);
        }else {
            if (targetSessionType == ConversationType.single) {
                msg.setTargetAppKey(msg.getFromAppKey());
                msg.setTargetID(msg.getFromID());
                msg.setTargetName(msg.getFromName());
            }
            MessageStatus status = MessageStatus.receive_success;
            if (msg.getContent() != null && msg.getContent().needAutoDownloadWhenRecv()) {
                status = MessageStatus.receive_fail;
            }
            msg.setStatus(status);
        }

        return msg;
    }

    private static cn.jpush.im.android.api.model.Message convertToMessage(ChatMessage msg) {
        if (msg == null) {
            return null;
        }
        Conversation conversation = getConversation(msg);
        if (conversation == null){
            Logger.warn(strings[1], strings[0]);
            return null;
        }
        boolean isUnread = msg.getDirect() == MessageDirect.receive &&
                msg.getCreateTime() > conversation.getLastReadTime();
        int msgCount = 1;
        if (null != msg.getOptions()){
            msgCount = msg.getOptions().getMsgCount();
        }
        ChatMessage message = conversation.processMessage(msg, isUnread ,msgCount);
        if (message != null) {
            message.setTargetInfo(conversation.getTargetInfo());
        }
        return message;
    }

    /**
     *
     * @param syncMessage 同步消息
     * @param unreceiptCnt 未读群成员
     */
    public static cn.jpush.im.android.api.model.Message fromSyncMessage(SyncMessage syncMessage, int unreceiptCnt){
        if (syncMessage == null){
            String exceptionId = strings[4];
            Logger.notice(strings[1], strings[5]);
            ConversationEventBus.init();
            ConversationEventBus.postEvent(871315, exceptionId, null);
            return null;
        }

        MessageDirect direct;
        direct = syncMessage.getSenderId() == AppConfig.getUid() ? MessageDirect.send : MessageDirect.receive;

        String contentTypeString = syncMessage.getContent().toStringUtf8();
        if (!TextUtils.isEmpty(contentTypeString)) {
            try {
                Logger.debug(strings[1], strings[2] + contentTypeString);
                ChatMessage chatMessage = MessageFactory.createMessage(contentTypeString, direct,
                        syncMessage.getCreateTime(), syncMessage.getMsgId(), unreceiptCnt,syncMessage.getCreateTime() , null, true);
                Message message = convertToMessage(chatMessage);

                Logger.debug(strings[1], strings[6] + message);
                return message;
            } catch (Exception e) {
                Logger.error(strings[1], strings[3] + e.getMessage(), e);
                String exceptionId = strings[4];
                ConversationEventBus.init();
                ConversationEventBus.postEvent(871315, exceptionId, null);
            }
        } else {
            String exceptionId = strings[4];
            Logger.notice(strings[1], strings[5]);
            ConversationEventBus.init();
            ConversationEventBus.postEvent(871315, exceptionId, null);
        }
        return null;
    }

    public static cn.jpush.im.android.api.model.Message fromProtoMessage(SyncProtos.SyncItem syncItem, int unreceiptCnt){

        if (syncItem == null){
            String exceptionId = strings[4];
            Logger.notice(strings[1], strings[5]);
            ConversationEventBus.init();
            ConversationEventBus.postEvent(871315, exceptionId, null);
            return null;
        }

        MessageDirect direct;
        direct = syncItem.getSenderId() == AppConfig.getUid() ? MessageDirect.send : MessageDirect.receive;

        String contentTypeString = syncItem.getPayload().getContentType().toStringUtf8();
        if (!TextUtils.isEmpty(contentTypeString)) {
            try {
                Logger.debug(strings[1], strings[2] + contentTypeString);
                MessageSendingOptions options = new MessageSendingOptions();
                options.setShowNotification(!syncItem.getExtra().getNotificationDisabled());
                options.setCustomNotificationEnabled(syncItem.getPayload().getNotification().getCustom());
                options.setNotificationTitle(syncItem.getPayload().getNotification().getTitle().toStringUtf8());
                options.setNotificationText(syncItem.getPayload().getNotification().getText().toStringUtf8());
                options.setNotificationAtPrefix(syncItem.getPayload().getNotification().getAtPrefix().toStringUtf8());
                options.setMsgCount(syncItem.getExtra().hasMsgCount() ? syncItem.getExtra().getMsgCount() : 1);
                ChatMessage chatMessage = MessageFactory.createMessage(contentTypeString, direct, syncItem.getCreateTime() ,
                        syncItem.getMsgId(), unreceiptCnt, syncItem.getCreateTime() , options, true);

                Message message = convertToMessage(chatMessage);
                Logger.debug(strings[1], strings[6] + message);
                return message;
            } catch (Exception e) {
                Logger.error(strings[1], strings[3] + e.getMessage(), e);
                String exceptionId = strings[4];
                ConversationEventBus.init();
                ConversationEventBus.postEvent(871315, exceptionId, null);
            }
        } else {
            String exceptionId = strings[4];
            Logger.notice(strings[1], strings[5]);
            ConversationEventBus.init();
            ConversationEventBus.postEvent(871315, exceptionId, null);
        }
        return null;
    }

    private static Conversation getConversation(ChatMessage msg) {
        String targetID = msg.getTargetID();
        String targetName = msg.getTargetName();
        String targetAppKey = msg.getTargetAppKey();
        ConversationType sessionType = msg.getTargetType();
        Conversation conversation = ConversationManager.getInstance().createConversation(
                sessionType, targetID, targetAppKey, targetName, msg.getCreateTime());
        if (conversation == null) {
            return null;
        }
        if (sessionType == ConversationType.single) {
            conversation.setTitle(msg.getFromName());
        } else {
            conversation.setTitle(targetName);
        }
        return conversation;
    }
}
