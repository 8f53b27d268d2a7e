/*
 * Turns pushed sync data into objects posted through EventCenter. A SyncMessage becomes the
 * Message that MessageFactory builds, and an event notification becomes an Event carrying the type
 * id, the event id as a string and the notification itself. The instance is made lazily under the
 * class lock, and getInstance calls init each time, so no separate init call is needed.
 */
package cn.zensaro.biz.event;

import cn.zensaro.base.event.EventCenter;
import cn.zensaro.biz.message.send.MessageFactory;
import cn.zensaro.biz.protocol.proto.SyncProtos;
import cn.zensaro.biz.protocol.proto.im.SyncMessage;

import cn.jpush.im.android.api.model.Message;

/**
 * Turns what the server pushes into conversation events for the subscribers of EventCenter.
 */
public final class ConversationEventBus {
    /** A conversation event: its code, the id that it concerns and its data. */
    public static final class Event {
        public final int code;
        public final String id;
        public final Object data;

        Event(int code, String id, Object data) {
            this.code = code;
            this.id = id;
            this.data = data;
        }
    }

    private static ConversationEventBus instance;

    public static synchronized void init() {
        if (instance == null) {
            instance = new ConversationEventBus();
        }
    }

    public static ConversationEventBus getInstance() {
        init();
        return instance;
    }

    public static void postEvent(int code, String id, Object data) {
        EventCenter.getInstance().post(new Event(code, id, data));
    }

    /** A pushed message joins its conversation and is posted. */
    public void onMessageNotify(SyncMessage syncMessage) {
        // When MessageFactory returns null the push is dropped without a post; otherwise
        // subscribers of the message's runtime class receive it.
        Message message = MessageFactory.fromSyncMessage(syncMessage, 0);
        if (message != null) {
            EventCenter.getInstance().post(message);
        }
    }

    /** An event of the server (a group's change), typed by the packet's attribute. */
    public void onEventNotify(SyncProtos.EventNotification notification, int typeId) {
        // Every event goes out as the same Event class, so subscribers tell them apart by code.
        postEvent(typeId, String.valueOf(notification.getEventId()), notification);
    }
}
