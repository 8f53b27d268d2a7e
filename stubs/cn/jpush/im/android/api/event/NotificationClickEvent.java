/* Stand-in for the JMessage SDK's NotificationClickEvent (the SDK is not served here): the user opened a message's notification. */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

public class NotificationClickEvent {
    public final int responseCode;
    public final String responseDesc;
    public final Message message;

    public NotificationClickEvent(int responseCode, String responseDesc, Message message) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
        this.message = message;
    }
}
