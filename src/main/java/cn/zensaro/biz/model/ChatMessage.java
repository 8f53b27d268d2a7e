/*
 * Extends the library Message with the fields of a message's JSON, which are non-transient, and
 * with transient client state that Gson skips by default: local id, times, parsed content,
 * direction, options, status and receipt counts. Conversation numbers a message when it adds it
 * and keys its map by the server message id.
 */
package cn.zensaro.biz.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import com.google.gson.JsonElement;

/**
 * A message: its JSON fields (as MessageFactory parses them), then what the client adds.
 */
public class ChatMessage extends Message {
    private int version;
    private ConversationType targetType;
    private String targetID;
    private String targetAppKey;
    private String targetName;
    private String fromID;
    private String fromAppKey;
    private String fromName;
    private String type;
    /**
     * The content as raw JSON; getContent returns the separately set MessageContent, not this.
     */
    private JsonElement content;

    /** The message's own JSON, kept when its content type is unknown. */
    public transient String originalJson;
    /**
     * Package-private so that Conversation.add can number the messages 1, 2, 3 within each
     * conversation; 0 until then.
     */
    transient int id;
    private transient long createTime;
    /**
     * The key in Conversation's map; two messages with the same value share one entry, and the
     * later one replaces the earlier.
     */
    private transient long serverMessageId;
    private transient ContentType contentType;
    private transient MessageContent messageContent;
    private transient MessageDirect direct;
    private transient MessageSendingOptions options;
    private transient MessageStatus status;
    private transient int unreceiptCnt;
    private transient long unreceiptMtime;
    private transient Object targetInfo;

    /**
     * The local number from Conversation, not the server message id.
     */
    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public ConversationType getTargetType() {
        return targetType;
    }

    public void setTargetType(ConversationType targetType) {
        this.targetType = targetType;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public String getTargetAppKey() {
        return targetAppKey;
    }

    public void setTargetAppKey(String targetAppKey) {
        this.targetAppKey = targetAppKey;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /**
     * fromID, fromName and version have no setters here, so they get values only from the parsed
     * JSON.
     */
    public String getFromID() {
        return fromID;
    }

    public String getFromAppKey() {
        return fromAppKey;
    }

    public void setFromAppKey(String fromAppKey) {
        this.fromAppKey = fromAppKey;
    }

    public String getFromName() {
        return fromName;
    }

    /**
     * The JSON field type holds the content type's name, apart from the ContentType enum that
     * setContentType stores.
     */
    public String getContentTypeName() {
        return type;
    }

    public void setContentTypeName(String type) {
        this.type = type;
    }

    public JsonElement getContentElement() {
        return content;
    }

    /**
     * Returns this transient field rather than the base one, so a message parsed from JSON reports
     * 0 until setCreateTime runs.
     */
    @Override
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * The parsed content, not the raw JSON from getContentElement; null until setContent.
     */
    public MessageContent getContent() {
        return messageContent;
    }

    public void setContent(MessageContent messageContent) {
        this.messageContent = messageContent;
    }

    public MessageDirect getDirect() {
        return direct;
    }

    public void setDirect(MessageDirect direct) {
        this.direct = direct;
    }

    public MessageSendingOptions getOptions() {
        return options;
    }

    public void setOptions(MessageSendingOptions options) {
        this.options = options;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }

    public void setUnreceiptCnt(int unreceiptCnt) {
        this.unreceiptCnt = unreceiptCnt;
    }

    public void setUnreceiptMtime(long unreceiptMtime) {
        this.unreceiptMtime = unreceiptMtime;
    }

    public void setTargetInfo(Object targetInfo) {
        this.targetInfo = targetInfo;
    }
}
