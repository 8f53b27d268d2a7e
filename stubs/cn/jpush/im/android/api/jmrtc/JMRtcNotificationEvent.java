/* Stand-in for the JMessage SDK's JMRtcNotificationEvent (the SDK is not served here): an RTC signal, as received. */
package cn.jpush.im.android.api.jmrtc;

import com.google.protobuf.ByteString;

public class JMRtcNotificationEvent {
    public final ByteString content;

    public JMRtcNotificationEvent(ByteString content) {
        this.content = content;
    }
}
