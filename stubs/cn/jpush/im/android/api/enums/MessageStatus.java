/* Stand-in for the JMessage SDK's MessageStatus (the SDK is not served here): the statuses that the project sets. */
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    send_success, receive_success, receive_fail
}
