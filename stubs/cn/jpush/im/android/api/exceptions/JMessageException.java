/* Stand-in for the JMessage SDK's JMessageException (the SDK is not served here). */
package cn.jpush.im.android.api.exceptions;

public class JMessageException extends Exception {
    public JMessageException(String message) {
        super(message);
    }
}
