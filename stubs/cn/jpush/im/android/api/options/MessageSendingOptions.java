/* Stand-in for the JMessage SDK's MessageSendingOptions (the SDK is not served here): how a message is notified. */
package cn.jpush.im.android.api.options;

/**
 * Unlike the SDK's class, which also has getters for the notification settings, this stub can read
 * back only msgCount.
 */
public class MessageSendingOptions {
    private boolean showNotification = true;
    private boolean customNotificationEnabled;
    private String notificationTitle;
    private String notificationText;
    private String notificationAtPrefix;
    private int msgCount = 1;

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public void setCustomNotificationEnabled(boolean customNotificationEnabled) {
        this.customNotificationEnabled = customNotificationEnabled;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public void setNotificationAtPrefix(String notificationAtPrefix) {
        this.notificationAtPrefix = notificationAtPrefix;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
}
